/*
 * Builds an Android alert dialog, or a toast, from a modal form's control metadata and sends the
 * chosen button back into the binding system. show posts the work 150 ms later on the handler. It
 * parses the form text for the title and captions, then walks the children: a single-image panel
 * gives the icon, a label gives the message and embedded commands, and a table panel's first row
 * gives up to three buttons. A click reaches handleButton, which raises that button's Click event,
 * removes the form from its parent form and unregisters it.
 */
package com.renletix.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.Session;
import com.renletix.common.util.Base64;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.util.Enumeration;
import java.util.Vector;

public class ModalFormBinder extends ControlBinder {
    /**
     * Set when the label text starts with SHOWEVENT_.
     */
    boolean[] isShowProgressOnSingleButton = { false };
    /**
     * Set by a SPECIALYESNO_ title; it forces yes/no captions on the first two buttons.
     */
    boolean[] isSpecialYesNo = { false };
    /**
     * Caption overrides parsed from the title; "" means the default captions apply.
     */
    String positiveText = "";
    String negativeText = "";
    AlertDialog newAlert = null;
    /**
     * Default positive caption, taken from R.string.ok in show; a three-part exit_ label replaces
     * it.
     */
    String okButtonText = null;
    /**
     * Set by an exit_ label. When the dialog registered exactly one button, handleButton then
     * exits the app instead of raising the click event.
     */
    boolean isForceExit = false;
    private Context _context;

    /**
     * Static pair read only by releaseModalForm; removal from the form runs only when both are
     * set.
     */
    public static ControlState ModalFormWrapper;
    public static FormBinder ModalFormFormBinder;

    private AlertDialog.Builder alertBuilder;
    /**
     * Button binders in the order they were read. handleButton checks its size for the forced-exit
     * case, and dismiss iterates over it.
     */
    private Vector<ControlBinder> buttons = new Vector<>();

    /**
     * Both line-break forms are turned into this HTML break before the message is rendered.
     */
    public static final String endLine = "\r\n";
    public static final String breakLine = "<br>";

    public ModalFormBinder(Handler handler, Context context, ControlState metadata) {
        super(handler, new AbsoluteLayout(context), metadata, false, false);
    }

    public void show(Context context) {
        // One-element arrays, because the anonymous Runnable may only capture effectively final
        // locals, yet it must update these values.
        final boolean[] isToast = { false };
        final int[] toastGravity = { Gravity.BOTTOM };
        final ControlState[] btnMeta = { null };
        final String[] text = { "" };

        // Logs the previous context, since the assignment comes after the log call.
        Logger.log("ModalFormBinder.show()- >" + this._context);
        this._context = context;

        // This try covers only postDelayed; exceptions inside run are not caught here.
        try {
            this._handler.postDelayed(new Runnable() {

                public void run() {
                    ModalFormBinder.this.alertBuilder = new AlertDialog.Builder(ModalFormBinder.this._context);
                    // A non-cancelable dialog ignores back and outside taps, so it closes only
                    // through a button.
                    ModalFormBinder.this.alertBuilder.setCancelable(false);

                    ModalFormBinder.this.okButtonText = _context.getString(R.string.ok);

                    String buttonTitle = _metadata.getText();

                    // "buttonText_Warning_Proceed" gives title "Warning" and positive caption
                    // "Proceed". "SPECIALYESNO_Delete_Remove#Keep" gives title "Delete" with
                    // "Remove" and "Keep". If "#Keep" is absent, positiveText is already set
                    // before index 1 throws, so negativeText stays "".
                    if (!buttonTitle.startsWith("SPECIALYESNO_")) {
                        if (buttonTitle.startsWith("buttonText_")) {
                            String param[] = buttonTitle.split("_");
                            buttonTitle = param[1];
                            if (param.length > 2) {
                                ModalFormBinder.this.positiveText = param[2];
                            }
                        }
                    } else {
                        ModalFormBinder.this.isSpecialYesNo[0] = true;
                        try {
                            String param[] = buttonTitle.split("_");
                            buttonTitle = param[1];
                            if (param.length > 2) {
                                try {
                                    String[] positiveNegative = param[2].split("#");
                                    ModalFormBinder.this.positiveText = positiveNegative[0];
                                    ModalFormBinder.this.negativeText = positiveNegative[1];
                                } catch (Exception ex2) {
                                    // ignore
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            buttonTitle = "";
                        }
                    }

                    // With no title, neither title nor placeholder icon is set; a single-image
                    // panel below can still supply the icon.
                    if (buttonTitle.length() > 0) {
                        ModalFormBinder.this.alertBuilder.setTitle(buttonTitle);
                        ModalFormBinder.this.alertBuilder.setIcon(R.drawable.trans);
                    }

                    boolean buttonsSet = false;

                    for (Enumeration<?> e = ModalFormBinder.this.getMetadata().getControls().elements(); e.hasMoreElements();) {

                        final ControlState child = (ControlState) e.nextElement();

                        Logger.log("ModalFormBinder.show(metadata)- >" + child);

                        ControlBinder c = BindingManager.createControl(ModalFormBinder.this.getControl().getContext(), child);

                        if (c instanceof PanelBinder) {
                            PanelBinder p = (PanelBinder) c;
                            // Only a panel with exactly one child that is an ImageView becomes the
                            // dialog icon; that panel adds nothing else.
                            if ((1 == p.getContainer().getChildCount()) &&
                                    (p.getContainer().getChildAt(0) instanceof ImageView)) {
                                ModalFormBinder.this.alertBuilder.setIcon(
                                        ((ImageView) p.getContainer().getChildAt(0)).getDrawable());
                                continue;
                            }
                        }
                        if (c instanceof LabelBinder) {
                            text[0] = ((TextView) c.getControl()).getText().toString();
                            Logger.log("ModalFormBinder.show(metadata)- >" + text[0]);

                            // split with limit -1 keeps trailing empty parts, so "SHOWEVENT_"
                            // yields "" instead of throwing, and "SHOWEVENT_abc_def" keeps only
                            // "abc".
                            if (text[0].startsWith("SHOWEVENT_")) {
                                ModalFormBinder.this.isShowProgressOnSingleButton[0] = true;
                                text[0] = text[0].split("_", -1)[1];
                            } else if (text[0].startsWith("RemoveFromCalendar_")) {
                                // "RemoveFromCalendar_42_Done" gives key "RemoveFromCalendar_42"
                                // and keeps text from index 22, which is "Done". Math.min stops
                                // "RemoveFromCalendar_42" (length 21) from overrunning, so the
                                // message becomes "".
                                String key = "RemoveFromCalendar_" + text[0].split("_", -1)[1];
                                text[0] = text[0].substring(Math.min(text[0].length(), (key + "_").length()));
                                ButtonListener.removeEventFromCalendar(key);
                            } else if (text[0].startsWith("TOAST_") || text[0].startsWith("TOASTCENTER_")) {
                                isToast[0] = true;
                                toastGravity[0] = text[0].startsWith("TOAST_") ? Gravity.BOTTOM : Gravity.CENTER;
                                text[0] = text[0].split("_", -1)[1];
                            } else if (text[0].toLowerCase().startsWith("exit_")) {
                                try {
                                    String param[] = text[0].split("_");
                                    if (param.length == 3) {
                                        try {
                                            ModalFormBinder.this.okButtonText = new String(Base64.decode(param[1]), "UTF-8");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            ModalFormBinder.this.okButtonText = param[1];
                                        }
                                        text[0] = param[2];
                                    } else {
                                        text[0] = param[1];
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                ModalFormBinder.this.isForceExit = true;
                            }
                            // The message is decoded from Base64 as UTF-8; if decoding throws,
                            // text keeps its undecoded value.
                            try {
                                text[0] = new String(
                                        Base64.decode(text[0]), "UTF-8");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // CRLF is replaced before a lone LF so it becomes one break rather
                            // than a stray CR plus a break. The toast uses text[0] directly,
                            // without this HTML rendering.
                            ModalFormBinder.this.alertBuilder
                                    .setMessage(Html.fromHtml(
                                            text[0]
                                                    .replace(ModalFormBinder.endLine, ModalFormBinder.breakLine)
                                                    .replace("@BR@", ModalFormBinder.breakLine)
                                                    .replace("\n", ModalFormBinder.breakLine)));
                            continue;
                        }
                        if (c instanceof TableLayoutPanelBinder) {
                            // Only the first child of the grid holds the buttons; each button view
                            // carries its binder as its tag.
                            ViewGroup buttonGroup =
                                    (ViewGroup) ((TableLayoutPanelBinder.TableLayoutPanelControl)
                                            ((TableLayoutPanelBinder) c).getContainer())
                                            .getGridContainer().getChildAt(0);

                            for (int i = 0; i < buttonGroup.getChildCount(); i++) {
                                final ControlBinder btn = (ControlBinder) buttonGroup.getChildAt(i).getTag();
                                if ((btn == null) || (btn.getMetadata() == null)) {
                                    continue;
                                }
                                // The switch uses the child index, so a skipped child leaves the
                                // slots of the others unchanged: 0 is positive, 1 is neutral, 2 is
                                // negative.
                                switch (i) {
                                    case 0:
                                        ModalFormBinder.this.buttons.add(btn);
                                        // Kept so the toast path can fire the first button's click
                                        // without a dialog.
                                        btnMeta[0] = btn.getMetadata();

                                        // Three buttons default to yes/no and fewer default to
                                        // OK/cancel, while SPECIALYESNO_ forces yes/no. A
                                        // non-empty title caption overrides all of these; for
                                        // example, two buttons with "buttonText_Info_Go" show "Go"
                                        // and cancel.
                                        String positiveButtonTitle =
                                                (buttonGroup.getChildCount() == 3)
                                                        ? ModalFormBinder.this._context.getString(R.string.msg_yes)
                                                        : ModalFormBinder.this.okButtonText;
                                        if (isSpecialYesNo[0]) {
                                            positiveButtonTitle = _context.getString(R.string.msg_yes);
                                        }
                                        if (ModalFormBinder.this.positiveText != "") {
                                            positiveButtonTitle = ModalFormBinder.this.positiveText;
                                        }

                                        ModalFormBinder.this.alertBuilder.setPositiveButton(positiveButtonTitle,
                                                new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ModalFormBinder.this.handleButton(btn.getMetadata());
                                                    }
                                                });
                                        buttonsSet = true;
                                        break;
                                    case 1:
                                        ModalFormBinder.this.buttons.add(btn);
                                        String neutralButtonTitle =
                                                (buttonGroup.getChildCount() == 3)
                                                        ? ModalFormBinder.this._context.getString(R.string.msg_no)
                                                        : ModalFormBinder.this._context.getString(R.string.cancel);
                                        if (isSpecialYesNo[0]) {
                                            neutralButtonTitle = _context.getString(R.string.msg_no);
                                        }

                                        if (ModalFormBinder.this.negativeText != "") {
                                            neutralButtonTitle = ModalFormBinder.this.negativeText;
                                        }

                                        ModalFormBinder.this.alertBuilder.setNeutralButton(neutralButtonTitle,
                                                new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ModalFormBinder.this
                                                                .handleButton(btn.getMetadata());
                                                    }
                                                });
                                        buttonsSet = true;
                                        break;
                                    case 2:
                                        ModalFormBinder.this.buttons.add(btn);
                                        // The negative caption is always R.string.msg_cancel;
                                        // title captions do not apply here.
                                        ModalFormBinder.this.alertBuilder.setNegativeButton(R.string.msg_cancel,
                                                new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ModalFormBinder.this
                                                                .handleButton(btn.getMetadata());
                                                    }
                                                });
                                        buttonsSet = true;
                                        ModalFormBinder.this.alertBuilder.setCancelable(false);
                                        // A no-op cancel listener; with setCancelable(false) it is
                                        // not expected to run.
                                        ModalFormBinder.this.alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                            public void onCancel(DialogInterface dialog) {
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    }

                    // Without a button row, the dialog gets an OK button with a null listener. It
                    // just closes the dialog, so handleButton never runs and no event is raised.
                    if (!buttonsSet) {
                        if (ModalFormBinder.this.positiveText == "") {
                            ModalFormBinder.this.alertBuilder.setPositiveButton(R.string.ok, null);
                        } else {
                            ModalFormBinder.this.alertBuilder.setPositiveButton(ModalFormBinder.this.positiveText, null);
                        }

                    }

                    try {
                        // The toast path shows no dialog and at once handles the first button as
                        // if it were clicked.
                        if (isToast[0]) {
                            Toast toast = Toast.makeText(_context, text[0], Toast.LENGTH_LONG);
                            toast.setGravity(toastGravity[0] | Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            handleButton(btnMeta[0]);
                        } else {
                            ModalFormBinder.this.newAlert = ModalFormBinder.this.alertBuilder.create();
                            ModalFormBinder.this.newAlert.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 150);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exits the app only when exactly one button was registered and isForceExit is set, leaving
     * isShowProgress false. Otherwise it raises the button's Click event, detaches the form from
     * its parent form (whose tag must be a FormBinder), unregisters it and clears
     * BindingManager.modalForm.
     */
    private void handleButton(ControlState btnMeta) {
        System.out.println("handleButton-1-----------------------------------------------------------------");
        if ((ModalFormBinder.this.buttons != null) && (ModalFormBinder.this.buttons.size() == 1)) {
            Session.isShowProgress = false;
            if (ModalFormBinder.this.isForceExit) {
                Util.exit(ActivityBase.getInstance());
                return;
            }
        }
        BindingManager.createEvent(btnMeta, "Click", true);
        System.out.println("handleButton-2-----------------------------------------------------------------");
        BindingManager.raiseEvents();
        ((FormBinder) ModalFormBinder.this.getMetadata()
                .getParent().getTag()).removeModalForm(
                ModalFormBinder.this._metadata);
        BindingManager.unregisterComponent(ModalFormBinder.this._metadata);
        BindingManager.modalForm = null;
        Session.isShowProgress = true;
    }

    /**
     * Static cleanup: each step has its own try, so a failed removal does not stop unregistering,
     * and the statics are cleared whether or not a step failed.
     */
    public static void releaseModalForm() {
        try {
            if ((ModalFormFormBinder != null) && (ModalFormWrapper != null)) {
                try {
                    ModalFormFormBinder.removeModalForm(ModalFormWrapper);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (ModalFormWrapper != null) {
                try {
                    BindingManager.unregisterComponent(ModalFormWrapper);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            ModalFormWrapper = null;
            ModalFormFormBinder = null;
            BindingManager.modalForm = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs handleButton once per registered button, in order, so each button's Click event is
     * raised and the form removal repeats for each.
     */
    public void dismiss() {
        for (int i = 0; i < this.buttons.size(); i++) {
            handleButton(this.buttons.elementAt(i).getMetadata());
        }
    }
}
