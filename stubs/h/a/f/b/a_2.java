// Stand-in for the skin manager's Material design view inflater (skin-support library): handed to
// h.a.b_2.i and kept there; views are not re-skinned here.
package h.a.f.b;

public class a_2 {
}
