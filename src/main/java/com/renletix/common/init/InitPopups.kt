/*
 * Shows the popup used when there is nothing to display, in a login version and an impersonation
 * version. Both build the same exclamation-mark dialog with one blue accept button. They differ
 * only in the title and body text, the callback and the last argument.
 */
package com.renletix.common.init

import android.app.Activity
import com.renletix.common.ui.custom.CustomDialog
import com.renletix.common.util.CustomDialogBuilder
import com.renletix.common.util.Util
import com.renletix.doctorportal.ActivityBase
import com.renletix.doctorportal.ActivityImpersonated
import com.renletix.doctorportal.R

class InitPopups {
    companion object {
        /**
         * Only accept does anything: it restarts the app through the ActivityBase instance, not
         * through the activity passed to the show method.
         */
        private var callbackNoObjectToDisplayOnLogin: CustomDialog.CallbacksListener = object : CustomDialog.CallbacksListener { override fun onPositiveButtonClicked() { Util.restartApp(ActivityBase.getInstance() as Activity) } override fun onNegativeButtonClicked() {} override fun onBackButtonClicked() {} override fun onXButtonClicked() {} }
        /**
         * Accept and back both finish the ActivityImpersonated instance. X does nothing.
         */
        private var callbackNoObjectToDisplayOnImpersonate: CustomDialog.CallbacksListener = object : CustomDialog.CallbacksListener { override fun onPositiveButtonClicked() { Util.FinishActivity((ActivityImpersonated.getInstance() as Activity)) } override fun onNegativeButtonClicked() {} override fun onBackButtonClicked() { Util.FinishActivity((ActivityImpersonated.getInstance() as Activity)) } override fun onXButtonClicked() {} }

        fun showPopupNoObjectsToDisplayOnLogin (activity: Activity) {
            CustomDialogBuilder.SetCustomDialog(activity, R.drawable.ic_exclamation_mark, activity.getString(R.string.professions_login_popup_title), activity.getString(R.string.professions_login_popup_body), R.id.button_blue, activity.getString(R.string.professions_accept_button_text), callbackNoObjectToDisplayOnLogin, false)
        }

        /**
         * This is the login dialog with the impersonation strings and callback, and true as the
         * last argument.
         */
        fun showPopupNoObjectsToDisplayOnImpersonate (activity: Activity) {
            CustomDialogBuilder.SetCustomDialog(activity, R.drawable.ic_exclamation_mark, activity.getString(R.string.professions_impersonating_popup_title), activity.getString(R.string.professions_impersonating_popup_body), R.id.button_blue, activity.getString(R.string.professions_accept_button_text), callbackNoObjectToDisplayOnImpersonate, true)
        }
    }
}
