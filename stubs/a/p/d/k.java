package a.p.d;

/** Stand-in under the shrunk library name a.p.d.k: RecyclerView's DefaultItemAnimator. */
public class k extends androidx.recyclerview.widget.DefaultItemAnimator {
}
