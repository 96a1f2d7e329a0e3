// Stand-in for the skin manager's AppCompat view inflater (skin-support's
// SkinAppCompatViewInflater): handed to SkinCompatManager.addInflater and kept there; views are not re-skinned here.
package skin.support.app;

/**
 * Empty, whereas skin-support's inflater creates skin-aware views.
 */
public class SkinAppCompatViewInflater {
}
