/*
 * Robolectric tests that launch CustomUnityPlayerActivity, show dialogs through DialogPlugin
 * commands given to host.exec, act on them with click, type and key commands, and check both the
 * dialog ShadowDialog recorded and the callback messages in Unity.messages(). Each test first
 * dismisses any dialog, because a second dialog is refused while one is showing and a leftover one
 * would block the next show.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 2: Unity's dialogs, each button's message, the input and progress dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        host.launch(CustomUnityPlayerActivity.class, null);
        host.exec("DialogPlugin.dismiss");
    }

    /**
     * The latest dialog ShadowDialog has recorded; it is still returned after a dismiss, so tests
     * can check that it is no longer showing.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void singleDialogShowsAndItsButtonReachesUnity() throws Exception {
        host.exec("DialogPlugin.showAlertViewSingle Title \"A message\" OK");
        assertTrue(dialog().isShowing());
        assertEquals("A message", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // button1 is the positive button; clicking it closes the dialog and sends
        // DialogCallbackDefault.
        host.exec("click button1");
        assertFalse(dialog().isShowing());
        assertEquals(List.of("DialogManager.DialogCallbackDefault()"), Unity.messages());
    }

    @Test
    public void eachButtonAndCancelSendsItsMessageAndASecondDialogIsRefused() throws Exception {
        host.exec("DialogPlugin.showAlertViewDefaultCancel T1 M1 Yes No");
        AlertDialog first = dialog();
        // The first dialog is still showing, so this show is refused and the latest dialog stays
        // the first.
        host.exec("DialogPlugin.showAlertViewSingle T2 M2 OK");
        assertEquals(first, dialog());
        assertEquals("No", first.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The expected messages follow this order: button2 on the default-cancel dialog sends
        // Cancel, button1 on a destructive-cancel dialog sends Destructive, and Back on a
        // destructive-cancel dialog sends Neutral.
        host.exec("click button2");

        host.exec("DialogPlugin.showAlertViewDestructiveCancel T3 M3 Delete Keep");
        host.exec("click button1");
        host.exec("DialogPlugin.showAlertViewDestructiveCancel T4 M4 Delete Keep");
        host.exec("key KEYCODE_BACK");

        assertEquals(List.of("DialogManager.DialogCallbackCancel()", "DialogManager.DialogCallbackDestructive()",
                "DialogManager.DialogCallbackNeutral()"), Unity.messages());
    }

    @Test
    public void inputDialogReportsEditsErrorsAndTheConfirmedText() throws Exception {
        host.exec("DialogPlugin.showAlertViewInput Folder Name OK Cancel old");
        TextView error = (TextView) host.view("errorMessage");
        assertEquals(View.GONE, error.getVisibility());
        // The edit reports OnInputChanged with the new text, and the confirm button later sends
        // DialogCallbackInput with the same text; an empty error message hides the error view
        // again.
        host.exec("type folderNameEditText new name");
        host.exec("DialogPlugin.setInputErrorMessage \"Already used\"");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Already used", error.getText().toString());
        host.exec("DialogPlugin.setInputErrorMessage \"\"");
        assertEquals(View.GONE, error.getVisibility());
        host.exec("click button1");
        assertEquals(List.of("DialogManager.DialogCallbackOnInputChanged(new name)",
                "DialogManager.DialogCallbackInput(new name)"), Unity.messages());
    }

    @Test
    public void dismissRightAfterAShowClosesThatDialog() throws Exception {
        // Dismiss is called right after show on the Unity thread, before host.settle(); the dialog
        // must still end up closed.
        host.onUnityThread(() -> {
            DialogPlugin.showAlertViewProgress(host.activity(), "Moving", "Wait", "Stop", 10);
            DialogPlugin.dismiss();
            return null;
        });
        host.settle();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void progressDialogMovesAndClosesOnDismiss() throws Exception {
        host.exec("DialogPlugin.showAlertViewProgress Moving Wait Stop 10");
        ProgressBar bar = (ProgressBar) host.view("progressBar");
        host.exec("DialogPlugin.setProgress 4");
        assertEquals(4, bar.getProgress());
        assertEquals(10, bar.getMax());
        host.exec("DialogPlugin.dismiss");
        assertFalse(dialog().isShowing());
        // After dismiss, a further setProgress leaves the bar at 4.
        host.exec("DialogPlugin.setProgress 7");
        assertEquals(4, bar.getProgress());
    }
}
