/*
 * Builds the Android views for one row of a repeated list from a template panel's metadata and one
 * delimited data line. cloneRowFromTemplate creates a GenericRowTemplate, copies the event id and
 * action from the line's extensions, then derives a zero-based column from each template control's
 * field name and hands it to processControll. That method dispatches by binder type to label,
 * image button, button, nested panel (recursively) or row-button handling, and each adds a view at
 * the metadata's absolute position. Images come through getImage, which checks ResourceCache
 * before downloading. updateValues later refreshes an existing row's text children from a new
 * line.
 */
package com.renletix.lib.ui.repeater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.cache.ResourceCache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ButtonBinder;
import com.renletix.common.ui.ContainerBinder;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.ImageButtonBinder;
import com.renletix.common.ui.LabelBinder;
import com.renletix.common.ui.PanelBinder;
import com.renletix.common.ui.custom.IdeoTextView;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;
import com.renletix.lib.common.Util;
import com.renletix.lib.model.RemoteDataSourceProtocol;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Panel which presents row in repeated list.
 */
public class RepeatedRowPanelBinder extends ContainerBinder implements View.OnClickListener {

    /**
     * Set by getButton in the constructor. When it is non-null and visible, a click on the panel
     * is forwarded to its onClick.
     */
    ControlBinder button = null;


    /**
     * Constructor
     *
     * @param handler Activity handler(UI thread)
     * @param ctx     App context
     * @param metadata panel {@link ControlState }
     */
    public RepeatedRowPanelBinder(Handler handler, Context ctx, ControlState metadata) {
        // The RowPanelControl is built from the same metadata, so its bottom separator view
        // already exists when the layout params below are applied.
        super(handler, new RowPanelControl(ctx, metadata), metadata);

        int w = metadata.getWidth();
        int h = metadata.getHeight();
        int x = metadata.getLeft();
        int y = metadata.getTop();

        // Position and size are absolute coordinates taken from the metadata: width 320, height
        // 80, left 0 and top 40 place the panel at (0,40).
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h, x, y);
        this.getControl().setLayoutParams(params);
        button = getButton();   //may we have a button here to execute it's command onclick()

        // Only a visible template button makes the panel clickable and gives the control its
        // back-pointer to this binder.
        if (button != null && button.getMetadata().isVisible()) {
            ((RowPanelControl) getControl()).setParent(this);   //give current template a parent pointer to this repeater

            getControl().setClickable(true);
            getControl().setBackgroundDrawable(getControl().getBackground());
        }

        // The listener is set in every case. onClick checks the button again, so a panel without a
        // visible button ignores clicks.
        getControl().setOnClickListener(this);

    }

    /**
     * Method for creation generic row template. It's just container
     * with controls items(labels,buttons, etc).
     *
     * @param row presentation of columns data
     * @return {@link GenericRowTemplate}
     */
    public GenericRowTemplate cloneRowFromTemplate(RemoteDataSourceProtocol.RDSPLine row) {

        // Each data line gets a new layout. Only the template's metadata and background are
        // reused, never its views.
        GenericRowTemplate rowLayout = new GenericRowTemplate(this._control.getContext(), this._metadata);

        int width = _metadata.getWidth();
        int height = _metadata.getHeight();
        int x = _metadata.getLeft();
        int y = _metadata.getTop();

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
        rowLayout.setLayoutParams(params);


        String eventId = "";
        String actionName = "";
        // True when any of sectionId, eventId or action was parsed, so eventId or actionName can
        // still be null here if only the other keys were present.
        boolean hasEventId = row.isHasExtensions();
        if (hasEventId) {
            eventId = row.getExtensionByKey(RemoteDataSourceProtocol.EVENT_ID);
            rowLayout.EventId = eventId;
            actionName = row.getExtensionByKey(RemoteDataSourceProtocol.ACTION);
            rowLayout.Action = actionName;
        }

        //cheking to see if we can delete the row
        if (!Util.isNullOrEmpty(actionName) && actionName.toLowerCase().startsWith("delete"))
        {
            // The prefix check ignores case: action "Delete_item_7" gives ActionDepends
            // ["Delete","item","7"] and Action "Delete". A plain "delete" keeps Action unchanged
            // with a one-element ActionDepends.
            rowLayout.isCanBeDeleted = true;
            rowLayout.ActionDepends = actionName.split("_");
            if (rowLayout.ActionDepends.length > 1)
            {
                rowLayout.Action = rowLayout.ActionDepends[0];
            }
        }



        // The new row shares the template panel's background drawable.
        rowLayout.setBackgroundDrawable(this.getControl().getBackground());

        // Only top-level children of the template are visited here; controls nested in panels are
        // reached through processControll's recursion.
        Vector<ControlState> controls = _metadata.getControls();
        Enumeration<ControlState> cs = controls.elements();

        while (cs.hasMoreElements()) {
            ControlState c = (ControlState) cs.nextElement();
            // For example t02 gives index 1. Field names shorter than four characters or without a
            // numeric tail are skipped.
            if (c.getTextBoxFieldName().length() < 4) {
                continue;
            }
            // Field name "txt05": substring(3) is "05", which parses to 5 and becomes column 4
            // after the decrement. A tail that is not an integer is skipped by the catch.
            int controlIndex;
            try {
                controlIndex = Integer.valueOf(c.getTextBoxFieldName().substring(3));   //this is text box name of server binder (example t02 t03)
            } catch (NumberFormatException e) {
                continue;
            }
            // Field names count from 1, while RDSPLine columns start at 0.
            controlIndex--;
            // The event id becomes the click id for row buttons. With no extensions it stays "",
            // so no row-level click listener is attached. A null parent sends views straight into
            // rowLayout.
            processControll(c, controlIndex, row, rowLayout, eventId,null);

        }
        return rowLayout;
    }





	/**
	 * Splits the line by a plain (non-regex) delimiter.
	 * @param line to split
	 * @param delimiter
	 * @return
	 */
    public String[] split(String line, String delimiter) {
        // The delimiter is matched literally and trailing empty pieces are kept: split("a,,b,",
        // ",") gives ["a","","b",""]. A line without the delimiter yields one element.
        Vector<String> strings = new Vector<String>();
        int index;
        while ((index = line.indexOf(delimiter)) >= 0) {
            strings.addElement(line.substring(0, index));
            line = line.substring(index + delimiter.length());
        }
        strings.addElement(line);
        String[] split = new String[strings.size()];
        if (strings.size() > 0) {
            for (int i = 0; i < strings.size(); i++) {
                split[i] = strings.elementAt(i);
            }
        }
        return split;
    }




    /**
     * The order of the instanceof chain decides the branch: labels, then image buttons, then
     * buttons, then panels. Controls flagged as row buttons skip both button branches and end in
     * the last one. Views go into the parent panel's container when parentMetadata is set,
     * otherwise into rowLayout.
     */
    private void processControll(final ControlState cs, int controlIndex,
                                 RemoteDataSourceProtocol.RDSPLine row, GenericRowTemplate rowLayout,
                                 final String id, ControlState parentMetadata) {


        if (cs.getTag() instanceof LabelBinder) {
            processLabel(cs, controlIndex, row, rowLayout,parentMetadata);
        } else if (cs.getTag() instanceof ImageButtonBinder && !cs.isRowButton()) {
            processImageButton(cs, controlIndex, row, rowLayout,parentMetadata);
        } else if (cs.getTag() instanceof ButtonBinder && !cs.isRowButton()) {
            processButton(cs, controlIndex, row, rowLayout,parentMetadata);
            //look, handle a container. first, we should handle an image property for container
        }else if(cs.getTag() instanceof PanelBinder)
        {

            try
            {
                // A NAN or missing column hides the whole panel, and its children are never
                // processed.
                if (row.isNaN(controlIndex)) //child inside panel CSS
                {
                    return;
                }
                // Null when the column has no image/src= attribute. In that case the panel is not
                // added and its children are skipped. An empty name adds the panel without a
                // background.
                String imageName = row.getImageName(controlIndex);
                PanelBinder cn = new PanelBinder(_handler, _control.getContext(), cs);

                View bg = cn.getControl();

                if (imageName != null) {
                    if (imageName.length()>0) {
                        Bitmap bmp = getImage(imageName);
                        if (bmp != null) {
                            bg.setBackgroundDrawable(new BitmapDrawable(bmp));
                        }
                    }

                    // add panel binder to row layout
                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(cs.getWidth(),cs.getHeight(),cs.getLeft(),cs.getTop());
                    if(parentMetadata !=null)
                    {
                        // Only panel metadata is ever passed as parentMetadata, from the recursion
                        // below, so its tag is a PanelBinder.
                        PanelBinder parentPb = (PanelBinder) parentMetadata.getTag();
                        parentPb.getContainer().addView(bg,params);
                    } else
                    {
                        rowLayout.addView(bg,params);
                    }





                    // Children get cs as their parent so they land inside this panel. They use the
                    // same row, because their field numbers index the whole line, not a slice per
                    // panel.
                    Vector<ControlState> controls = cs.getControls();

                    Enumeration<ControlState> controlls = controls.elements();
                    while (controlls.hasMoreElements())
                    {
                        ControlState c = controlls.nextElement();

                        //get next controls inside the parent panel
                        if (c.getTextBoxFieldName().length() < 4) {
                            continue;
                        }
                        String y = c.getTextBoxFieldName().substring(3);
                        // Here a non-numeric tail throws to the outer catch, which abandons the
                        // remaining children of this panel.
                        int x = Integer.valueOf(y).intValue();
                        x--;
                        processControll(c, x, row, rowLayout, id,cs);    //! this is real indexes of controls in big RDS line

                    }
                }

             } catch (Exception e)
            {
                e.printStackTrace();
            }


        }else if (cs.isRowButton()) {
            //outer row button, assign click listener to it.
            try {
                // The Button is created only when the column carries data. The row-level click
                // handling below is set up either way.
                if (!row.isNaN(controlIndex)) { //we have a button.
                    String imgName = row.getImageName(controlIndex);

                    Button b = new Button(this._control.getContext());
                    b.setTag(cs);

                    if (imgName != null) {
                        Bitmap bmp = getImage(imgName);
                        if (bmp != null) {
                            b.setBackgroundDrawable(new BitmapDrawable(bmp));
                        }
                    }
                    // A disabled row button is still shown but does not take clicks.
                    if (!cs.isEnabled()) {
                        b.setClickable(false);
                    }
                    // Row buttons always go into rowLayout, even when reached from inside a panel.
                    rowLayout.addView(b, new AbsoluteLayout.LayoutParams(cs.getWidth(), cs.getHeight(), cs.getLeft(), cs.getTop()));
                }
                
                // Only rows whose line carried an event id become clickable. A click raises a
                // "Click" event on the button's metadata with property X set to that id, and
                // raiseEvents dispatches it.
                if (!Util.isNullOrEmpty(id)) {
                    rowLayout.setBackgroundResource(R.drawable.im_list_selector);
                    rowLayout.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            BindingManager.createEvent(cs, "Click", true).setProperty("X", id);
                            BindingManager.raiseEvents();

                        }
                    });
                    // Below API 14 a touch listener also raises the same event on ACTION_UP.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        rowLayout.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {

                                int action = event.getAction();
                                Logger.log("rowLayout touched....action = "+action);
                                switch(action) {
                                    case MotionEvent.ACTION_DOWN:
                                    Logger.log("rowLayout touched....ACTION_DOWN");

                                       break;

                                    case MotionEvent.ACTION_UP:
                                        Logger.log("rowLayout touched....ACTION_UP");


                                            BindingManager.createEvent(cs, "Click", true).setProperty("X", id);
                                            BindingManager.raiseEvents();

                                        break;

                                }

                                // Returning false leaves the touch unconsumed, so the layout's own
                                // touch handling still runs.
                                return false;
                            }
                        });
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Process label control
     *
     * @param cs  Metadata
     * @param controlIndex index of label
     * @param row data columns
     * @param rowLayout  row container, where label should be added
     * @param parentMetadata  can be null
     */
    private void processLabel(ControlState cs, int controlIndex,
                              RemoteDataSourceProtocol.RDSPLine row, GenericRowTemplate rowLayout, ControlState parentMetadata) {
        try {

            // NAN columns add no view.
            if (row.isNaN(controlIndex)) {
                return;
            }

            // getText returns the first Base64 text, Base64 HTML or plain text attribute, or "" if
            // there is none. getColor returns WHITE when no text/color= attribute is present.
            String text = row.getText(controlIndex);
            int textColor = row.getColor(controlIndex);

            // A value that itself begins with "NAN" after decoding is treated as empty too.
            if (RemoteDataSourceProtocol.isNaN(text)) {
                return;
            }

            LabelBinder lb = new LabelBinder(_handler, _control.getContext(), cs);

              IdeoTextView tv = (IdeoTextView)lb.getControl();

            // Text is set using the row panel's metadata, while the style below comes from the
            // label's own metadata.
            LabelBinder.SetTextToLabel(tv, text, _metadata);


           LabelBinder.applyStyle(cs, tv);

            // WHITE also stands for "no color given", so a column that explicitly asks for white
            // leaves the styled color unchanged.
            if (textColor != Color.WHITE) {
                tv.setTextColor(textColor);
            }

            // add label binder to row layout
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(cs.getWidth(),cs.getHeight(),cs.getLeft(),cs.getTop());
            if(parentMetadata !=null)
            {
                PanelBinder parentPb = (PanelBinder) parentMetadata.getTag();
                parentPb.getContainer().addView(tv,params);
            } else
            {
                rowLayout.addView(tv,params);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders an HTML fragment in a TextView. The first character and the last two are shrunk to
     * 70% of the text size, and the font is bold when the markup contains <b>.
     */
    private class SummLabel extends TextView {

        Spannable texttoSpan;

        public SummLabel(Context context) {
            super(context);
            this.setGravity(Gravity.CENTER_VERTICAL);
            this.setPadding(5, 0, 10, 0);
        }

        public void setTextToSpan(String html) {
            try {
                Spanned spanned = Html.fromHtml(html);
                texttoSpan = new SpannableString(spanned);
                if (html.toLowerCase().contains("<b>")) {
                    this.setTypeface(App.fontBold);
                } else {
                    this.setTypeface(App.font);
                }

                if (html.toLowerCase().contains("<center>")) {
                    this.setGravity(Gravity.CENTER);
                }

                // font-size:23px
                String fontSizeInSpan = "20.0";
                try {
                    // The size is read after the second occurrence of style="font-size: and up to
                    // "px". For '…font-size:18px…font-size:23px…', tmp[2] begins "23px", giving
                    // "23". With fewer than two occurrences the indexing throws, and 20.0 stays.
                    String[] tmp = split(html, "style=\"font-size:");
                    String fzSecondString = tmp[2];

                    fontSizeInSpan = fzSecondString.substring(0, fzSecondString.indexOf("px"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // size:11px color="#373530"
                int fcPos = html.indexOf(" color=\"");
                // " color=\"" is 8 characters, so fcPos + 8 is the first character inside the
                // quotes. The +1 skips it, and the next seven characters go to
                // getColorFromHtmlStyle.
                String cc = html.substring(fcPos + 8 + 1, fcPos + 8 + 1 + 7);

                this.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(fontSizeInSpan));

                int clr = Util.getColorFromHtmlStyle(cc);
                this.setTextColor(clr);

                // Spanned text shorter than four characters makes these substrings throw, and the
                // catch shows the raw html string instead.
                String start = spanned.toString().substring(0, 1);
                String middle = spanned.toString().substring(2, spanned.toString().length() - 2);
                String end = spanned.toString().substring(spanned.toString().length() - 2, spanned.toString().length());

                float capLettersSize = getTextSize();
                // getTextSize reports pixels after the SP size above is applied: at 40px the small
                // letters get (int)28.0 = 28px.
                double letterSmallSize = 0.7 * capLettersSize;

                TextAppearanceSpan redSpan = new TextAppearanceSpan(null, 0, (int) letterSmallSize, null, null);
                // A second span instance is created for the first character, because setting the
                // same instance again would move it rather than add a range.
                texttoSpan.setSpan(redSpan, texttoSpan.length() - 2, texttoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                redSpan = new TextAppearanceSpan(null, 0, (int) letterSmallSize, null, null);
                texttoSpan.setSpan(redSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                this.setText(texttoSpan, TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                e.printStackTrace();
                this.setText(html);
            }
        }
    }

    /**
     * Process image button control
     *
     * @param cs  Metadata
     * @param controlIndex index of this image button
     * @param row columns data
     * @param rowLayout container where imageButton should be added
     * @param parentMetadata can be null
     */
    private void processImageButton(ControlState cs, int controlIndex,
                                    RemoteDataSourceProtocol.RDSPLine row,
                                    GenericRowTemplate rowLayout, ControlState parentMetadata) {
        try {

            if (row.isNaN(controlIndex)) {
                // nothing to show for this column
            } else {


                String imageName = row.getImageName(controlIndex);
                String text = row.getText(controlIndex);
                int textColor = row.getColor(controlIndex);
                String action = row.getCommand(controlIndex);
                // cs is the template's shared metadata, so IMCMD is overwritten for every row and
                // holds the last processed row's command. Each row's own command is stored in the
                // control's btnCommand.
                cs.setAttribute("IMCMD", action);

                ImageButtonBinder ib = new ImageButtonBinder(_handler, _control.getContext(), cs);
                ImageButtonBinder.ImageButtonControl tv = (ImageButtonBinder.ImageButtonControl) ib.getControl();


                // The image is replaced only when the cache lookup or download succeeds. Otherwise
                // the control keeps whatever buttonImage the binder gave it.
                if (imageName != null) {
                    Bitmap bmp = getImage(imageName);
                    if (bmp != null) {
                        tv.buttonImage = bmp;
                    }
                }

                tv.controlText = text;
                tv.btnCommand = action;
                if (textColor != Color.WHITE) {
                    tv._textColorPaintText.setColor(textColor);

                }

                // add image button binder to row layout
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(cs.getWidth(), cs.getHeight(), cs.getLeft(), cs.getTop());
                if (parentMetadata != null) {
                    PanelBinder parentPb = (PanelBinder) parentMetadata.getTag();
                    parentPb.getContainer().addView(tv, params);
                } else {
                    rowLayout.addView(tv, params);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void processButton(ControlState cs, int controlIndex,
                               RemoteDataSourceProtocol.RDSPLine row,
                               GenericRowTemplate rowLayout, ControlState parentMetadata) {
        try {

            if (row.isNaN(controlIndex)) {
                // nothing to show for this column
            } else {


                String imageName = row.getImageName(controlIndex);
                String text = row.getText(controlIndex);
                int textColor = row.getColor(controlIndex);
                String action = row.getCommand(controlIndex);
                // As with image buttons, this writes to the shared template metadata on every row.
                cs.setAttribute("IMCMD", action);

                ButtonBinder ib = new ButtonBinder(_handler, _control.getContext(), cs);
                ButtonBinder.ButtonControl tv = (ButtonBinder.ButtonControl) ib.getControl();

                tv.setText(text);
                if (textColor != Color.WHITE) {
                    tv.setTextColor(textColor);

                }

                // add button binder to row layout
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(cs.getWidth(), cs.getHeight(), cs.getLeft(), cs.getTop());
                if (parentMetadata != null) {
                    PanelBinder parentPb = (PanelBinder) parentMetadata.getTag();
                    parentPb.getContainer().addView(tv, params);
                } else {
                    rowLayout.addView(tv, params);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
       Logger.log("RowPanel.onClick()->");
        // Forwards only while the template button is visible. The cast requires getButton to have
        // returned a ButtonBinder.
        if (button != null && button.getMetadata().isVisible()) {
             ((ButtonBinder) button).onClick();
        }

    }


    @Override
    protected void addControl(ControlState child) {
        super.addControl(child);

        int w = child.getWidth();
        int h = child.getHeight();
        int x = child.getLeft();
        int y = child.getTop();

        ControlBinder cb = (ControlBinder) child.getTag();
        View control = cb.getControl();
        // Children of the panel sit 3 pixels below the top given in their metadata.
        control.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y + 3));

    }

    @Override
    protected void handlePropertyChangedInternal(PropertyChangedEvent event) {
        // Updates are ignored unless the parent chain is visible and this control belongs to the
        // activity held in ActivityBase._this. Ignored events are not replayed later.
        boolean canUpdate = isParentVisible(this._metadata.getParent());
        if (canUpdate && ActivityBase._this == this._control.getContext()) {
            if ("Controls".equals(event.getProperty())) {

                super.handlePropertyChangedInternal(event);

            } else if ("Left".equals(event.getProperty())) {

                // A change of Left re-anchors the panel. Every other property, including Controls,
                // goes to the base handler.
                anchor2LinearLayout(_metadata);
            } else {
                super.handlePropertyChangedInternal(event);
            }
        }
    }

    private boolean isTextCutted(TextView tv, String text, int width) {
        android.graphics.Rect bounds = new Rect();
        TextPaint p = tv.getPaint();
        p.getTextBounds(text, 0, text.length(), bounds);
        // Allows 10 pixels of slack: text measuring 95px in a 100px field gives 105 > 100, so it
        // is reported as cut.
        return bounds.width() + 10 > width;
    }

    @Override
    public Bitmap getImage(String imageName) {

        // The cache is checked first. Only a non-null download is stored, so a failed fetch
        // returns null and is tried again on the next call.
        Bitmap bmp = ResourceCache.get(imageName, this._metadata);
        if (bmp == null) {
            bmp = com.renletix.common.util.Util.downloadImage(Session.getInstance().getResourceUri(imageName), 5000,
                    new StringBuffer());//may return null
            if (bmp != null) {
                ResourceCache.put(imageName, bmp);
            }
        }
        return bmp;
    }


    /**
     * One built row. It carries the line's event id, action and delete details for code that
     * handles row actions.
     */
    public static class GenericRowTemplate extends AbsoluteLayout {

        protected ControlState _meta = null;

        public GenericRowTemplate(Context context, ControlState meta) {
            super(context);
            _meta = meta;
        }

        /**
         * Set only when the action starts with "delete". ActionDepends then holds the action split
         * on "_".
         */
        public boolean isCanBeDeleted = false;
        public String Action = null;
        public String EventId = null;

        public String[] ActionDepends  = null;


        /**
         * Each text child gets the column it was built from, as in cloneRowFromTemplate: field
         * name t02 is column 1. Children without a binder, such as the row button, are skipped.
         */
        public void updateValues(String _remoteData) {
            // Only the text is refreshed here; the row's stored EventId, Action and delete fields
            // keep their original values.
            RemoteDataSourceProtocol.RDSPLine row = new RemoteDataSourceProtocol.RDSPLine(_remoteData);

            int childs = this.getChildCount();
            for (int i = 0; i < childs; i++) {
                View c = this.getChildAt(i);
                // Only TextView children tagged with a binder qualify. They reuse the column index
                // derived the same way as when the row was built.
                if (c instanceof TextView && c.getTag() instanceof ControlBinder) {
                    try {
                        int column = Integer.valueOf(((ControlBinder) c.getTag()).getMetadata().getTextBoxFieldName().substring(3)) - 1;
                        if (row.isNaN(column)) {
                            continue;
                        }
                        String text = row.getText(column);
                        int textColor = row.getColor(column);

                        if (RemoteDataSourceProtocol.isNaN(text)) {
                            continue;
                        }
                        ((TextView) c).setText(text);

                        // Styled with the row's template metadata, not the child's own as in
                        // processLabel.
                        LabelBinder.applyStyle(this._meta, (TextView) c);

                        if (textColor != Color.WHITE)
                            ((TextView) c).setTextColor(textColor);

                        // The children stop taking clicks and focus, so taps reach the row
                        // layout's listener.
                        c.setClickable(false);
                        c.setFocusable(false);
                        c.setFocusableInTouchMode(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    /**
     * A minimal row holding a single IdeoTextView added with default layout params.
     */
    public static class RowTemplate extends AbsoluteLayout {

        IdeoTextView tv = null;

        public RowTemplate(Context context) {
            super(context);
            tv = new IdeoTextView(context);
            this.addView(tv);
        }

        public void setText(String text) {
            tv.setText(text);
        }

        public TextView getLabel() {
            return this.tv;
        }

    }


    /**
     * Layout behind the template panel. Its back-pointer to the binder is set only when a visible
     * template button exists.
     */
    public static class RowPanelControl extends AbsoluteLayout {
        boolean isSelected = false;
        RepeatedRowPanelBinder _rpb = null;
        ControlState _metadata;

        public Bitmap currentDrawable;

        public void setParent(RepeatedRowPanelBinder rpb) {
            _rpb = rpb;
        }

        public RepeatedRowPanelBinder getPanelBinder() {
            return _rpb;
        }

        public RowPanelControl(Context context, ControlState metadata) {
            super(context);
            _metadata = metadata;
            try {
                // A separator color of "nan", in any case, means no separator. Otherwise a view of
                // separator thickness sits at the panel's bottom: height 80 and thickness 2 put it
                // at y 78. A color that parseColor rejects throws, and the catch leaves the panel
                // without a separator.
                if (!metadata.getRowSeparatorColor().equalsIgnoreCase("nan")) {
                    View c = new View(context);
                    c.setBackgroundColor(Color.parseColor(metadata.getRowSeparatorColor()));
                    int w = metadata.getWidth();
                    int h = metadata.getHeight();
                    int x = metadata.getLeft();
                    int y = metadata.getTop();
                    int bottomBorderHeight = metadata.getRowSeparatorWidth();
                    this.addView(c, new LayoutParams(w, bottomBorderHeight, x, h - bottomBorderHeight));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


}
