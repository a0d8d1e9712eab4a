/*
 * Gathers short string codes as static constants, sorted by the existing comments into general
 * message codes, commands and tags for controls and other elements. The class has no methods and
 * no state; other code names a code as WGTags.X instead of writing the literal. Each field is a
 * static final String initialised with a literal, so Java inlines its value into the classes that
 * read it, and changing a value needs those classes recompiled too. Several fields share one
 * value, so a value read back cannot always be mapped to a single field name.
 */
package com.renletix.wg;

public class WGTags {
    public static final String Tags = "TS";
    public static final String Token = "TK";
    public static final String Tag = "TG";
    public static final String Events = "ES";
    /**
     * Param has the same value as Panel below, so a match on "P" alone cannot tell them apart.
     */
    public static final String Param = "P";
    /**
     * Response and Row are both "R"; code that compares against either accepts the other's value
     * as well.
     */
    public static final String Response = "R";

    // Commands
    public static final String Commands = "CMDS";
    /**
     * The two command codes sit under the Commands code, and each differs from every other value
     * in the class.
     */
    public static final String Refresh = "RE";
    public static final String InvokeMethod = "IM";

    //Tags
    public static final String Assembly = "ASM";
    public static final String Packages = "PCKS";
    public static final String Package = "PCK";
    public static final String Options = "OS";
    public static final String Option = "O";
    public static final String Manifest = "MFT";
    public static final String Object = "OBJ";
    public static final String Content = "CNT";
    /**
     * Item and MenuItem share "I", so each equality test on one also succeeds for the other.
     */
    public static final String Item = "I";
    public static final String Column = "C";
    public static final String Row = "R";
    public static final String Rows = "RS";
    public static final String Group = "G";
    /**
     * Error is the only mixed-case code, and String.equals is case-sensitive, so "ER" or "er"
     * would not match it.
     */
    public static final String Error = "Er";

    public static final String Form = "F";
    public static final String FormControlBox = "FCB";
    public static final String Button = "B";
    public static final String Label = "L";  
    public static final String TextBox = "T";
    public static final String NumericUpDown = "NUD";
    public static final String DomainUpDown = "DUD";
    /**
     * Same value as Param.
     */
    public static final String Panel = "P";    
    public static final String ListView = "LV";
    public static final String ListViewPanel = "LVP";
    public static final String PictureBox = "PBX";
    public static final String Literal = "LT";
    public static final String Header = "HDR";
    /**
     * Same value as Item.
     */
    public static final String MenuItem = "I";
    public static final String Menu = "M";
    public static final String RadioButton = "RB";
    public static final String GroupBox = "GB";
    public static final String CheckBox = "CH";
    public static final String TabControl = "TC";
    public static final String TabPage = "TP";
    public static final String Applet = "A";
    public static final String ColorListBox = "CL";
    public static final String ColorComboBox = "CCB";
    public static final String TreeView = "TV";
    public static final String TreeNode = "TN";

    public static final String HtmlBox = "H";
    public static final String XamlBox = "XB";
    public static final String ASPXBox = "ASPX";
    public static final String CheckedListBox = "CX";
    public static final String LinkLabel = "LL";
    /**
     * The two toolbar codes differ only in their final digit.
     */
    public static final String ToolBarControl = "T1";
    public static final String ToolBarButton = "T2";
    public static final String StatusBar = "SB";
    public static final String ComboBox = "CB";
    public static final String ListBox = "LX";
    public static final String ProgressBar = "PB";

    public static final String ContextMenu = "CM";
    public static final String MainMenu = "MM";

    public static final String DraggedOverElement = "DOE";
    public static final String DragElement = "DE";

    public static final String DataGridView = "DG";
    public static final String DataGridViewRow = "DR";
    public static final String DataGridViewColumn = "DC";
    public static final String DataGridViewCell = "DL";
    public static final String DataGridViewOptions = "DO";

    /**
     * StatusPanel and ScrollablePanel are both "SP", so a lookup by value finds the same entry for
     * both.
     */
    public static final String StatusPanel = "SP";
    public static final String FlowLayoutPanel = "FL";
    public static final String TrackBar= "TRB";
    public static final String Line = "LI";

    public static final String MdiClient = "MDIC";

    public static final String DateTimePicker = "DP";

    public static final String ShortcutsContainer = "SCC";
    public static final String PropertyGrid = "PG";
    public static final String PropertyGridView = "PV";
    public static final String PropertyGridEntry = "PE";
    public static final String RichTextBox = "RX";
    public static final String ScrollablePanel = "SP";
    public static final String Splitter = "S";

    public static final String FrameControl  = "FC";
    public static final String ScheduleBox = "SCB";

    public static final String UserControl = "UC";

    public static final String TableLayoutPanel = "TLP";
    public static final String TableLayoutRow = "TLR";
    public static final String TableLayoutCol = "TLC";
    public static final String TableLayoutCell = "TLL";

    public static final String Chart = "CT";

    /**
     * Theme/Themes follow the same singular-plural pairing as Package/Packages and Row/Rows.
     */
    public static final String Theme = "THM";
    public static final String Themes = "THMS";

    /**
     * UpdateParams is a separate code from Param, so the two never match each other.
     */
    public static final String UpdateParams = "PRM";

    /**
     * Event is the singular partner of Events, differing only by the trailing "S".
     */
    public static final String Event = "E";

    public static final String MonthCalendar = "MC";
}
