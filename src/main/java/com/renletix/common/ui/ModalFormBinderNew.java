/*
 * Shows a modal form as an Android AlertDialog, or as a toast, by turning the form's child
 * metadata into dialog parts. show posts a job to the handler that runs 150 ms later: label
 * children supply the message and the form's own text supplies the title, while the first child
 * row of a table panel supplies up to three buttons. Each button click goes through handleButton,
 * which raises a "Click" event for that button and detaches the form from its parent FormBinder
 * and from BindingManager. The buttons vector, okButtonText and isForceExit are filled in by the
 * posted job and read later by handleButton and dismiss.
 */
package com.renletix.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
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

@SuppressWarnings("rawtypes")
public class ModalFormBinderNew extends ControlBinder {
    public static FormBinder ModalFormFormBinder;
    public static ControlState ModalFormWrapper;
    /**
     * Before the message is rendered with Html.fromHtml, each CRLF pair is replaced with an HTML
     * line break so the line breaks still show; a lone "\n" is not converted.
     */
    public final static String breakLine = "<br>";
    public final static String endLine = "\r\n";
    private Context _context;
    /**
     * Reset to the localized OK text each time the posted job runs, then possibly replaced by the
     * middle part of an "exit_" message.
     */
    String okButtonText = null;
    /**
     * Set to true only when a label's text starts with "exit_". No code in this class sets it back
     * to false.
     */
    boolean  isForceExit = false;
    private AlertDialog.Builder alertBuilder;

    /**
     * Every tagged button found in the table row is appended here. handleButton checks whether it
     * holds exactly one entry, and dismiss walks it.
     */
    private Vector<ControlBinder> buttons = new Vector<ControlBinder>();

    public ModalFormBinderNew(Handler handler, Context context,
                              ControlState metadata) {
        super(handler, new AbsoluteLayout(context), metadata, false, false);
        Logger.log("ModalFormBinder()- >");
    }

    public void show(final Context context) {
        // One-element arrays let the anonymous Runnable below assign these values, because
        // captured locals must be effectively final.
        final boolean[] isToast = {false};  //If we have to display msg without button and only in toast style.
        final ControlState[] btnMeta = {null};
        final String[] text = {""};
        Logger.log("ModalFormBinder.show()- >");
        _context = context;
        try {
            // The builder is created inside the delayed job, so none of the dialog is built until
            // 150 ms after show returns.
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertBuilder = new AlertDialog.Builder(_context);
                    alertBuilder.setCancelable(false);
                    okButtonText=_context.getString(R.string.ok);
                    // Stays true unless a tagged button is found in a table panel. In that case no
                    // fallback OK button is added below.
                    boolean addOmerPositiveBtn = true;
                    Enumeration en = getMetadata().getControls().elements();
                    while (en.hasMoreElements()) {
                        ControlState ctrl = (ControlState) en.nextElement();
                        Logger.log("ModalFormBinder.show(metadata)- >" + ctrl);
                        ControlBinder control = BindingManager.createControl(getControl().getContext(), ctrl);
                        if (control instanceof LabelBinder) {
                            // The title comes from the modal form's own metadata, not from the
                            // label, and is set only when that text is non-empty.
                            if (_metadata.getText().length() > 0) {
                                alertBuilder.setTitle(_metadata.getText());
                                alertBuilder.setIcon(R.drawable.trans);
                            }
                            // A form text of exactly "TOAST" makes the label text appear as a
                            // toast instead of a dialog.
                            if (_metadata.getText().equals("TOAST")) {
                                isToast[0] = true;
                            }
                            try {
                                // The label text is first treated as Base64 and decoded as UTF-8.
                                // If decoding throws, the raw label text is used unchanged.
                                text[0] = new String(Base64.decode(((TextView) control.getControl()).getText().toString()), "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                                text[0] = ((TextView) control.getControl()).getText().toString();
                            }
                            // The message is split on "_". For example, "exit_Close_Session ended"
                            // gives the button text "Close" and the message "Session ended".
                            // "exit_Quit" sets the button text to "Quit", then the missing third
                            // part throws, so the message stays "exit_Quit"; isForceExit is set in
                            // both cases.
                            if(text[0].toLowerCase().startsWith("exit_")){
                                //  pattern: exit_ATEXT_ATEXT //
                                try{
                                    String [] exitText = text[0].split("_");
                                    okButtonText = exitText[1];
                                    text[0] = exitText[2];
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                isForceExit = true;
                            }
                            alertBuilder.setMessage(Html.fromHtml(text[0].replace(endLine, breakLine)));
                        } else if (control instanceof TableLayoutPanelBinder) {
                            // The grid's first child is taken as the button row, and each child
                            // view's tag is expected to hold its ControlBinder.
                            ViewGroup viewGroup = (ViewGroup) (((TableLayoutPanelBinder.TableLayoutPanelControl) ((TableLayoutPanelBinder) control).getContainer()).getGridContainer().getChildAt(0));
                            for (int i = 0; i < viewGroup.getChildCount(); i++) {

                                final ControlBinder btn = (ControlBinder) viewGroup.getChildAt(i).getTag();
                                // Untagged children are skipped, but i still counts them, so the
                                // dialog slot depends on the raw child index.
                                if (btn == null || btn.getMetadata() == null) {
                                    continue;
                                }
                                addOmerPositiveBtn = false;
                                buttons.add(btn);
                                // With three children, index 0 becomes the positive button
                                // labelled with the localized "yes", index 1 the neutral button
                                // and index 2 the negative button. With any other count, index 0
                                // is the positive button with okButtonText and index 1 is the
                                // negative button. The positive label never uses the button's own
                                // metadata text.
                                switch (i) {
                                    case 0:
                                        btnMeta[0] = btn.getMetadata();
                                        String btnText = okButtonText;
                                        if(viewGroup.getChildCount() == 3){
                                            btnText =  _context.getString(R.string.msg_yes);
                                        }
                                        alertBuilder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                handleButton(btn.getMetadata());
                                            }
                                        });
                                        break;
                                    case 1:
                                        if (viewGroup.getChildCount() == 3) {
                                            alertBuilder.setNeutralButton(btn.getMetadata().getText(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    handleButton(btn.getMetadata());
                                                }
                                            });
                                        } else {
                                            alertBuilder.setNegativeButton(btn.getMetadata().getText(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    handleButton(btn.getMetadata());
                                                }
                                            });
                                        }
                                        break;
                                    case 2:
                                        alertBuilder.setNegativeButton(btn.getMetadata().getText(), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                handleButton(btn.getMetadata());
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    }

                    // This fallback button has no listener, so pressing it only closes the dialog
                    // and never reaches handleButton.
                    if (addOmerPositiveBtn) {
                        alertBuilder.setPositiveButton(R.string.ok, null);
                    }
                    try {
                        // In toast mode, the text is shown and handleButton runs at once with the
                        // metadata of the button at index 0. That metadata is null if no such
                        // button was found.
                        if(!isToast[0]) {
                            AlertDialog alert = alertBuilder.create();
                            alert.show();
                        } else {
                            Toast.makeText(_context, text[0], Toast.LENGTH_LONG).show();
                            handleButton(btnMeta[0]);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When exactly one button is registered and an "exit_" message was seen, the progress flag is
     * cleared and the app exits without raising any event. Otherwise, a "Click" event is created
     * for the given metadata and events are raised right away if the form marks event 1 as
     * critical. The form is then removed from the FormBinder held in its parent metadata's tag,
     * unregistered, and cleared as the current modal form. Finally the progress flag is set back
     * to true.
     */
    private void handleButton(ControlState metadata) {
        if(buttons != null && buttons.size() == 1) {
            Session.isShowProgress = false;
            if (isForceExit) {
                Util.exit(ActivityBase.getInstance());
                return;
            }
        }
        BindingManager.createEvent(metadata, "Click", true);
        if (getMetadata().isCriticalEvent(1)) {
            BindingManager.raiseEvents();
        }
        FormBinder parent = (FormBinder) getMetadata().getParent().getTag();
        parent.removeModalForm(_metadata);
        BindingManager.unregisterComponent(_metadata);
        BindingManager.modalForm = null;
        Session.isShowProgress = true;
    }

    /**
     * Runs handleButton once for each registered button in order. The event and the removal steps
     * therefore repeat once per button.
     */
    public void dismiss() {
        for (int i = 0; i < buttons.size(); i++) {
            handleButton(buttons.elementAt(i).getMetadata());
        }
    }

}
