// Stand-in for the skin manager's AppCompat view inflater (skin-support library): handed to
// h.a.b_2.i and kept there; views are not re-skinned here.
package h.a.d;

public class b_2 {
}
