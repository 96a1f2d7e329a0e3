package app.callback;

import android.os.Bundle;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {

    /**
     * The "from" key names the sender and "action" names the request. Some actions carry extras
     * such as "tab_position".
     */
    void onFragmentAction(Bundle arguments);
}
