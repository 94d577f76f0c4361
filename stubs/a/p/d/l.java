package a.p.d;

import android.content.Context;

/** Stand-in under the shrunk library name a.p.d.l: RecyclerView's DividerItemDecoration. */
public class l extends androidx.recyclerview.widget.DividerItemDecoration {
    public l(Context context, int orientation) {
        super(context, orientation);
    }
}
