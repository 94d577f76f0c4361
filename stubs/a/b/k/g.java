package a.b.k;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** Stand-in under the shrunk library name a.b.k.g: androidx AlertDialog, its builder a_2 and params a_4. */
public class g {
    public static class Params {
        public CharSequence f, h, i;
        public DialogInterface.OnClickListener j;
        public boolean m = true;
        public View t;
        public int s;
        public boolean u;
    }

    public static class a_2 {
        public final Params a_4 = new Params();
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        public AlertDialog a() {
            return new AlertDialog.Builder(context).setTitle(a_4.f).setMessage(a_4.h).setPositiveButton(a_4.i, a_4.j)
                    .setCancelable(a_4.m).setView(a_4.t).create();
        }

        public void d() {
            a().show();
        }
    }
}
