package a.b.k;

/** Stand-in under the shrunk library name a.b.k.h: androidx AppCompatActivity. */
public class h extends androidx.appcompat.app.AppCompatActivity {
}
