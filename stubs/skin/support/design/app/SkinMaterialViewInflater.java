// Stand-in for the skin manager's Material design view inflater (skin-support's
// SkinMaterialViewInflater): handed to SkinCompatManager.addInflater and kept there; views are not re-skinned here.
package skin.support.design.app;

/**
 * Empty, whereas skin-support's inflater creates skin-aware views.
 */
public class SkinMaterialViewInflater {
}
