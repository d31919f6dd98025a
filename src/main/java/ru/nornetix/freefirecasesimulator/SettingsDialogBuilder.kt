/*
 * Builds the settings dialog and links its controls to stored preferences and EventBus events. The
 * music and sound switches load their saved values, true if unset, and write each change back;
 * only a music change also posts UpdateMusicState for subscribers. The account buttons post
 * SignInEvent or SignOutEvent and then close the dialog.
 */
package ru.nornetix.freefirecasesimulator

import android.content.Context
import android.view.LayoutInflater
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.common.SignInButton
import kotlinx.android.synthetic.main.settings_view.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

object SettingsDialogBuilder {

    fun build(context: Context, inflater: LayoutInflater): AlertDialog {
        val builder = AlertDialog.Builder(context)
        // Inflated with no parent, because setView later places the view inside the dialog's own
        // container.
        val dialogView = inflater.inflate(R.layout.settings_view, null)

        dialogView.playMusic.isChecked =
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("play_music", true)
        dialogView.playMusic.setOnCheckedChangeListener { _, isChecked ->
            with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
                putBoolean("play_music", isChecked)
                commit()
            }
            EventBus.getDefault().post(UpdateMusicState())
        }

        dialogView.playSound.isChecked =
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("play_sound", true)
        dialogView.playSound.setOnCheckedChangeListener { _, isChecked ->
            with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
                putBoolean("play_sound", isChecked)
                apply()
            }
        }

        // Both account buttons start hidden when the dialog opens.
        dialogView.signInButton.visibility = SignInButton.GONE
        dialogView.signOutButton.visibility = SignInButton.GONE
        builder.setView(dialogView).setPositiveButton("Ok") { dialogInterface, _ ->
            dialogInterface.cancel()
        }
        // Created before the click listeners are set, because each listener closes this dialog
        // instance.
        val dialog = builder.create()

        dialogView.signInButton.onClick {
            EventBus.getDefault().post(SignInEvent())
            dialog.cancel()
        }

        dialogView.signOutButton.onClick {
            EventBus.getDefault().post(SignOutEvent())
            dialog.cancel()
        }

        return dialog
    }
}
