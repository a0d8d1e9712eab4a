/*
 * Defines a flat table of public constants, mostly String keys plus a few groups of small int
 * codes, with no methods, state or logic of its own. Each int group shares a name prefix with a
 * nearby String key, and its members are numbered options. Every field is a static final field set
 * from a literal, which makes it a constant expression: a class that uses one takes in the value
 * when that class is compiled, so after changing a value here the users must be recompiled too.
 * Nearly every key holds its own string, but a few pairs hold the same text, and those are marked
 * where they occur.
 */
package com.renletix.wg;

/**
 * Fields are read straight off the class by name, and nothing here depends on declaration order,
 * so a new key can go anywhere. Picking a string not already used in this class keeps exact-match
 * lookups from mixing two keys up.
 */
public class WGAttributes {
    /**
     * The separator text has no regular-expression metacharacters, so it can be passed to
     * String.split or String.replace as it is, with no escaping.
     */
    public final static String CommandSeperator = "@CMD@";
    /**
     * The single-letter keys here and below compare case-sensitively: "A" and "a" are different
     * strings, so a lookup must use the exact constant and not a retyped literal.
     */
    public final static String Anchoring = "A";
    /**
     * "public static final" and "public final static" are the same modifiers in a different order;
     * the class mixes both styles, and they mean the same thing everywhere.
     */
    public static final String Argument="ARG";
    public final static String Checked = "C";
    public final static String Docking = "D";
    public final static String Events = "E";
    public final static String Focus = "F";
    public final static String Icon = "I";
    public final static String Height = "H";
    public final static String Left = "L";
    public final static String Right = "R";
    public final static String Menu = "M";
    public final static String Name = "N";
    public final static String Size = "SZ";
    public final static String Style = "S";
    public final static String Width = "W";
    public final static String Top = "T";
    /**
     * The value is mixed case, so "Id" equals neither "ID" nor "id". MemberID and OwnerID below
     * use "mId" and "oId", which differ from this key only in their first letter and are still
     * three separate keys.
     */
    public final static String Id = "Id";
    public final static String ActiveForm = "AF";
    public final static String Active = "AC";
    public final static String Focused = "FC";
    public final static String LoadingMessage = "LM";
    public final static String Mashup = "MP";
    public final static String Percent = "Precent";
    public final static String Resize = "RE";
    public final static String LastRender = "LR";
    public final static String AutoCheck = "ACK";
    public final static String Archive = "AR";
    public final static String DateTime = "DT";
    public final static String Hexadecimal = "HEX";
    public final static String Return = "RET";
    public final static String Revision = "REV";
    public final static String IsNew = "IN";
    public final static String Is24Hours = "IM24HOURS";
    public final static String Mode = "MD";
    public final static String TabIndex = "TI";
    public final static String Trace = "TRC";
    public final static String Type = "TP";
    public final static String Assembly = "ASM";
    public final static String KeyCode = "KC";
    public final static String KeyFilter = "KF";
    public final static String KeyState = "KS";
    /**
     * "IM" is also the leading text of many longer keys further down, such as "IMH" for ItemHeight
     * or "IMMENU". Under equals they all stay apart, and only code that matches by prefix could
     * confuse them with this one.
     */
    public final static String Image = "IM";
    public final static String ImageSize = "IMS";
    public final static String CurrentCell = "CRC";
    /**
     * Holds the same text as CheckBoxes further down, so any map keyed by the string keeps a
     * single entry for both names. A switch that used both constants as case labels would not
     * compile, because the labels would be duplicates.
     */
    public final static String CodeBase = "CB";
    public final static String Code = "CD";
    public final static String Timer = "TM";
    public final static String ErrorIcon = "EI";
    public final static String ErrorIconAlignment = "EIA";
    public final static String ErrorIconPadding = "EIP";
    public final static String ErrorMessage = "EM";
    public final static String Expanded = "EX";
    public final static String DraggedColumn = "DCN";
    public final static String Font = "FN";
    public final static String ActiveLinkColor = "ALC";
    public final static String AllowDrop = "AD";
    public final static String AllowUserToOrderColumns = "AOC";
    public final static String Cursor = "CUR";
    public final static String DropDownWidth = "DDW";
    public final static String Multiple = "MU";
    public final static String Orientation = "ORI";
    public final static String Color = "CO";
    public final static String Background = "BG";
    public final static String Multiline = "MLT";
    public final static String Movie = "MO";
    public final static String PromptChar = "PC";
    public final static String Depth = "DP";
    public final static String Done = "DN";
    public final static String Length = "LEN";
    public final static String LinkState = "LS";
    public final static String Message = "MS";
    public final static String Pushed = "PU";
    public final static String Quality = "QU";
    public final static String Scrollbars = "SB";
    public final static String SelectionIcons = "SI";
    public final static String Title = "TL";
    public final static String View = "VW";
    public final static String Windowless = "WL";
    public final static String Frozen = "FZ";
    public final static String IsButtonControl = "IBC";
    public final static String FirstDayOfWeek = "FDW";
    public final static String FormBorderStyle = "FBS";
    public final static String FormSize = "FS";
    public final static String FormStartPosition = "FSP";

    public final static String LayoutRevision = "LREV";
    public final static String Member = "MM";
    /**
     * From here on, many values begin with IM. That leading text is part of the key and must be
     * kept when matching; for example "IMMENU" and "MENU" would be different keys.
     */
    public static final String IdeoClass = "IMANDROIDCLASS";
    /**
     * Holds the same string as IMMenu, declared later, so either name gives the same key and
     * writing through one is seen through the other.
     */
    public static final String IdeoMenu = "IMMENU";
    public static final String IdeoRowType = "IMROWTYPE";
    public static final String TextviewCounterId = "IMTEXTVIEWCOUNTERID";
    public static final String TextviewDescriptionId = "IMTEXTVIEWDESCRIPTIONID";
    public static final String TextviewDescriptions = "IMTEXTVIEWDESCRIPTIONS";
    public static final String DisplaySeperator = "IMDISPLAYSEP";
    public static final String Hint = "IMHINT";
    public static final String NextFocusable = "IMNEXTFOCUS";
    public static final String TextBoxStyle = "IMTEXTBOXSTYLE";

    // ObjectRegion
    public final static String ObjectCodeBase = "OCB";
    public final static String ObjectClassId = "OCI";
    public final static String ObjectType = "OT";
    /**
     * "mId" and "oId" start in lower case, unlike most codes here. Compare them exactly as
     * written, because "MID" or "OID" would be different strings.
     */
    public final static String MemberID = "mId";
    public final static String OwnerID = "oId";

    public static final String BorderStyle = "BS";
    public static final String ShowLines = "SL";
    public static final String WordWrap = "WW";
    public static final String SelectionBackColor = "SBC";
    public static final String SelectionForeColor = "SFC";
    public static final String RadioButtons = "RB";
    /**
     * Shares "CB" with CodeBase. A value stored under one name is the value read back under the
     * other wherever keys are compared by content.
     */
    public static final String CheckBoxes = "CB";
    public static final String ImageWidth = "IW";
    public static final String ImageAlign = "IA";
    public static final String LabelEdit = "LE";
    /**
     * "PW" is a prefix of "PWD" on the next line. The two are distinct under equals, and only
     * prefix-based matching would treat them as related.
     */
    public static final String PasswordOld = "PW";
    public static final String Password = "PWD";
    public static final String ReadOnly = "RO";
    public static final String CharacterCasing = "CC";
    public static final String AlignType = "ATP";
    public static final String HeaderHeight = "HH";
    public static final String TargetColumn = "TCN";
    public static final String Loaded = "LO";
    public static final String Source = "SR";
    public static final String GridLines = "GL";
    public static final String SelectionMode = "SM";
    public static final String FullRowSelect = "FRS";
    public static final String Rows = "RS";
    public static final String Cols = "CS";
    public static final String HideButtons = "HB";
    public static final String RadioChecked = "RC";
    public static final String ButtonHeight = "BH";
    public static final String ButtonWidth = "BW";
    public static final String Value = "VLB";
    public static final String Index = "IX";
    public static final String ImageHeight = "IH";
    public static final String Opacity = "OP";
    public static final String HidePlusMinus = "HP";
    public static final String ForceChildRedraw = "FCR";
    public static final String Rotation = "RN";
    public static final String Border = "BR";
    public static final String HorizontalAlignment = "HA";
    public static final String VerticalAlignment = "VA";
    public static final String Shortcut = "SC";
    public static final String SelectionStart = "SST";
    public static final String SelectionLength = "SLN";
    public static final String LargeImage = "LIM";
    public static final String LargeImageHeight = "LIH";
    public static final String LargeImageWidth = "LIW";
    public static final String SelectedImage = "SIM";
    public static final String MaxDate = "MXD";
    public static final String MinDate = "MND";
    public static final String Maximum = "MAX";
    public static final String Minimum = "MIN";
    public static final String DecimalPlaces = "DPL";
    public static final String SelectionButtons = "SBTN";
    public static final String CellBorderStyle = "CBS";
    public static final String HeaderStyle = "HDS";
    public static final String RowHeaders = "RHS";
    public static final String ColumnHeaders = "CHS";
    public static final String UseItemStyleForSubItems = "UIS";
    public static final String DrillDownMessage = "IMDRILLMESSAGE";
    public static final String Increment = "INC";
    public static final String TextImageRelation = "TIR";
    public final static String DropDown = "DD";
    public final static String ShareFocus = "SF";
    public final static String TickSize = "TSZ";
    public final static String Fore = "FR";
    public final static String ToolTip = "TT";
    /**
     * Another mixed-case value, like Id above: "En" does not equal "EN", so the constant has to be
     * used rather than a hand-typed literal.
     */
    public final static String Enabled = "En";
    public final static String Text = "TX";
    public final static String ItemHeight = "IMH";
    public final static String Visible = "V";
    public final static String CustomStyle = "ES";
    public final static String URLForUpdate = "IMUU";
    public final static String Redraw = "RD";
    public final static String RaiseUnloadEvent = "RU";
    public final static String AddFilesFromServerList = "IMADDFILESLIST";
    public final static String Rowspan = "RSP";
    public final static String Colspan = "CSP";
    public static final String TextBoxValidCharsArray = "IMVCA";

    public final static String ClientUpdateHandler = "CUH";
    public final static String IncludeSpecialBtn = "IMSPECIALBTN";
    public final static String SpecialBtnText = "IMSPECIALBTNTEXT";
    /**
     * Same string as TextBoxBindId in the TextBox group, so the two names address one key and
     * cannot carry two values side by side in one keyed map.
     */
    public final static String ExpandableListReportBindID = "IMTBBINDID";
    public final static String ExpandableListRow = "IMACCROW";
    public final static String ExpandableListHeader = "IMACCH";
    public final static String ExpandableListFirstIndex = "IMFIRST";
    public final static String ExpandableListPanel = "IMACCP";
    public final static String ExpandableListContentPanel = "IMACCPANEL";
    public final static String LinkColor = "LC";
    public final static String StoreScrollbarLocation = "IMSTORESCROLLBARLOCATION";
    public final static String TotalItems = "TOI";
    public final static String CurrentPage = "CP";
    public final static String TotalPages = "TOP";
    public final static String Target = "TRG";
    public final static String HidePromptOnLeave = "HPOL";
    public final static String AutoSize = "AS";
    public final static String EffectedFormats = "EF";

    public final static String CustomTemplate = "CT";

    public static final String ExpandableListType = "IMEXPANDABLELISTTYPE";
    /**
     * The key above is a String, but these codes are ints. A code carried as text, such as "2",
     * must be parsed to the int 2 before it can equal ExpandableListType_ExpiredDrugs. MyDrugs
     * takes 0, which is also the value of an int field left unset.
     */
    public static final int ExpandableListType_MyDrugs = 0;
    public static final int ExpandableListType_PurchasedDrugs = 1;
    public static final int ExpandableListType_ExpiredDrugs = 2;

    public static final String BeforeUnloadMessage = "BUM";

    public final static String ToolBar = "TB";

    public final static String Frequency = "FRQ";

    public final static String ClientUniqeId = "CUID";

    // FlowLayout attributes
    public final static String FlowDirection = "FD";
    public final static String SynchronousPostBack = "SPB";
    public final static String GetRelativePosition = "GRP";
    public final static String GrowStyle = "GS";
    public final static String ImagesCount = "IMIMAGESCOUNT";

    public static final String ObjectPluginsPageType = "OPBT";
    public static final String NewsTickerPanelData = "IMTICKERDATA";
    public static final String NewsTickerPanelDelay = "IMTICKERDELAY";
    public static final String NewsTickerPanel = "IMNEWSTICKER";
    public static final String ServiceUrl = "IMSERVICEURL";
    // Image title
    public static final String isWithTitle = "IMWITHTITLE";
    public static final String isWithProcessing = "IMWITHPROCCESSING";
    public static final String ImagesUrl = "IMIMAGESURL";
    public static final String moduleType = "IMMODULETYPE";
    /**
     * Numbering starts at 1, so 0, the default of an unset int, matches neither
     * moduleType_Obligations nor moduleType_Requests and falls outside this group.
     */
    public static final int moduleType_Obligations = 1;
    public static final int moduleType_Requests = 2;
    public static final String PagerViewPanel = "IMPAGERVIEW";
    public static final String Mapping = "MAP";

    // isAutoCompleteTextBox
    public static final String isAutoCompleteTextBox = "IMAUTOCOMPLETETEXTBOX";
    public static final String isMultiPanel = "IMMP";
    public static final String DataSet = "IMDATASET";
    public static final String DataSetType = "IMDATASETTYPE";
    /**
     * Duplicates the string of IdeoMenu. The two constants are equal under equals, and because
     * both are constant strings with the same text, Java also makes them the same String object.
     */
    public static final String IMMenu = "IMMENU";

    public static final String AnimationString = "IMANIMATION";

    public static final String DataSourceURL = "IMUDATA";

    public static final String RepeaterNoDataString = "IMEMPTYTEXT"; 
    public static final String RepeaterInitialFilter = "IMINITIALFILTER";

    public static final String AltKey = "AK";
    public static final String ShiftKey = "SK";
    public static final String ControlKey = "CK";

    public static final String IsSplitterFixed = "ISF";
    
    public static final String OptionsComponent = "OC";
    

    public static final String HasSelected = "HS";
    public static final String DragTargets = "DTS";
    public static final String HasRedrawingParent = "HRP";

    public static final String Advanced = "ADV";
    public static final String HelpVisible = "HV";

    public static final String ShowUpDown = "SUD";
    public static final String UpDownAlign = "UDA";
    public static final String TextAlign = "TA";

    public static final String DragSource = "DS";
    public static final String DragSourceMember = "DSM";
    public static final String DropTargetMember = "DTM";
    

    public static final String IsMdiContainer = "IMC";
    public static final String WindowState = "WS";
    public static final String Maximize = "MXE";
    public static final String Minimize = "MNE";
    public static final String IsWindowSized = "IWS";

    public static final String Selected = "SE";
    public static final String PrefferedRowHeght = "IMPRH";

    public static final String MdiParent = "MDP";

    public static final String Mask = "MK";

    // control drawable styles:
    public static final int ControlDrawableStyle_None = 0;
    public static final int ControlDrawableStyle_Light = 1;
    public static final int ControlDrawableStyle_Dark = 2;

    // IdeoRowType styles:
    public static final int IdeoRowTypeUndefined = 0;
    public static final int IdeoRowTypeTOP = 1;
    public static final int IdeoRowTypeMiddle = 2;
    public static final int IdeoRowTypeBottom = 3;
    public static final int IdeoRowTypeOnlyOne = 4;

    /**
     * ZoomNone is 0, ZoomPinch 1 and ZoomButtons 2. The supportZoom key two lines down is a
     * String, so an int code stored under it as text has to be parsed back before it is compared
     * with these.
     */
    public static final int ZoomNone = 0;
    public static final int ZoomPinch = 1;
    public static final int ZoomButtons = 2;
    public static final String supportZoom = "IMHTMLZOOM";
    /**
     * This code is a String, not an int, so it must be compared with equals. The text "0" never
     * equals the Integer 0 or any of the int codes here, even though the digit is the same.
     */
    public final static String SERVERCONTROLLED = "0";

    public static final String ScrollTop = "SCT";
    public static final String ScrollLeft = "SCL";
    public static final String ScaleX = "SCX";
    public static final String ScaleY = "SCY";
    public static final String SkewX = "SKX";
    public static final String SkewY = "SKY";

    public static final String AlignTo = "AT";
    
    public static final String LablesColumnWidth = "LCW";
    public static final String MaxLength = "MH";
    public static final String ContentAlign = "CA";
    public static final String Sort = "SRT";
    public static final String Selectable = "SA";
    public static final String SortOrder = "SOD";
    public static final String AccordionHeaderIndex = "IMACCHI";
    public static final String AccordionHeaderButtonIndex = "IMACCHBI";
    public static final String SortedColumn = "SCO";
    public static final String DisableNavigation = "DNV";

    /**
     * LastVersion and CurrentVersion hold the same string, so reading or writing through either
     * name touches one key. A keyed map cannot hold a last and a current value side by side under
     * these two constants.
     */
    public static final String LastVersion = "IMVN";
    public static final String CurrentVersion = "IMVN";
    public static final String AutoCompleteMode = "ACM";

    // TextBox
    public final static String TextBoxErrorCode = "IMTBERRCODE";
    public final static String TextBoxMaxLenMsg = "IMTBMAXLENERRTEXT";
    /**
     * Shares its value with ExpandableListReportBindID, so one key serves both names.
     */
    public static final String TextBoxBindId = "IMTBBINDID";
    public static final String TextBoxBindIdRunMethod = "IMTBBINDIDRUNMETHOD";
    public static final String TextBoxMinLength = "IMTBMINLEN";
    public static final String TextBoxRegexCondition = "IMTBREGEX";
    public static final String TextBoxReq = "IMREQHINT";
    public static final String TextBoxAction = "IMTXTBACT";
    public static final String TextBoxFieldName = "IMFIELDNAME";
    public static final String TextBoxKeyboardType = "IMKEYBOARD";
    public static final String TextBoxValidValueList = "IMVVL";
    public static final String TextBoxType = "IMTBTYPE";
    public static final String ControlName = "IMCONTROLNAME";

    public static final String InValidateMessage = "IVM";
    public static final String CharacterValidationMask = "CVM";
    public static final String CharacterValidationExpression = "CVE";
    public static final String ValueValidationExpression = "VVE";

    public static final String TextBoxBackGroundImageUse = "IMTBIU";
    public static final String isFoldable = "IMFOLDABLE";
    public static final String isLandscapeSupported = "IMLM";
    public static final String LandscapeUnSupportedImage = "IMLIMG";

    // DashBoard
    public static final String DashBoard = "IMDB";
    public static final String DashBoardDate = "IMDBDATE";
    public static final String DashBoardCredit = "IMMCREDIT";
    public static final String DashBoardTop = "IMMTOP";
    public static final String DashBoardBot = "IMMBOT";
    public static final String DashBoardItra = "IMITRA";

    public static final String DashBoardLeftCredit = "IMDBFCREDITAMOUNT";
    public static final String DashBoardLeftCreditDate = "IMDBFCREDITDATE";
    public static final String DashBoardLeftTik = "IMDBSTIKAMOUNT";
    public static final String DashBoardLeftTikDate = "IMDBSTIKDATE";

    public static final String DisabledButtonImage = "IMDBI";

    public static final String ExpandedImage = "EIM";

    public static final String EnablesDrop = "ED";
    public static final String LastEditCell = "EC";

    public static final String BackgroundImage = "BI";
    public static final String BackgroundImageLayout = "BIL";
    public static final String UnClickableList = "IMICLV";
    public static final String UnClickableListRows = "IMUCR";
    public static final String ClickOnce = "CL1";
    /**
     * Bottom is a single letter like Top, Left and Right near the start of the class, and "B" is
     * not used by any other field here.
     */
    public static final String Bottom = "B";
    public static final String RowHighlightBackgroundImage = "IMROWHBI";
    /**
     * The value is mixed case and contains an underscore, unlike the upper-case codes around it,
     * so it must be matched character for character.
     */
    public static final String ControlsFocus = "Controls_Focus";
    public static final String IsDlayedDrawing = "IDD";
    public static final String MarginLeft = "ML";
    public static final String MarginRight = "MR";
    public static final String MarginTop = "MT";
    public static final String MarginBottom = "MB";
    public static final String MarginAll = "MA";
    public static final String PaddingLeft = "PL";
    public static final String PaddingRight = "PR";
    public static final String PaddingTop = "PT";
    public static final String PaddingBottom = "PB";
    public static final String PaddingAll = "PA";

    // ActionCheckBox
    public static final String CheckBox_ResourceType = "IMVISUALTYPE";
    public static final String CheckBox_displayType = "IMDISPLAYTYPE";
    /**
     * The String key on the line above names the setting, and these ints are its two options: CB
     * is 0 and RB is 1. An int left at its default of 0 therefore means CB.
     */
    public static final int CheckBox_displayType_CB = 0;
    public static final int CheckBox_displayType_RB = 1;


    public static final String isCalendarView = "IMCALENDARVIEW";
    public static final String DatePicker = "IMDATEPICKER";
    public static final String DatePickerTitle = "IMDATETITLE";
    public static final String DatePickerMax = "IMDATEMAX";
    public static final String DatePickerMin = "IMDATEMIN";
    public static final String DatePickerMaxMessage = "IMDATEMAXMSG";
    public static final String DatePickerMinMessage = "IMDATEMINMSG";
    public static final String DatePickerDefaultOpenDate = "IMDATEOPEN";
    public static final String DatePickerFormat = "IMDATEFORMAT";
    public static final String TimePicker = "IMTIMEPICKER";

    
    public final static String Format = "FMT";
    
    public static final String isTranslucentDesign = "IMTRANSLUCENT";
    
    public static final String isTextBoxBackground = "IMTBBACK";
    
    
    public static final String CurrentSelectedItemIndex = "IMCURRENTSELECTION";
    
    
    public static final String ListPicker = "IMLISTPICKER";
    public static final String PickerTitle = "IMPICKERTITLE";
    public static final String PickerSubHeaderComment = "IMPICKERSUBHEADERCOMMENT";
    public static final String PickerStep = "IMPICKERSTEP";
    public static final String PickerFavorites = "IMFAVORITES";
    public static final String PickerRestrictionStart = "IMPICKERRESTRICTIONSTART";
    public static final String PickerRestrictionEnd = "IMPICKERRESTRICTIONEND";
    public static final String shouldShowAddThumb = "IMSHOWADDTHUMB";
    public static final String IsPanelUseCenteredImage = "IMCENTERIMAGEUSAGE";
    public static final String ComboBoxHeader = "IMCBXHEADER";
    public static final String ComboBoxHeight = "IMCBXH";
    public static final String ComboBoxHint = "IMCBXHINT";
    public static final String ComboBoxAlignment = "IMCBXALIGN";
    public static final String ShouldCountChars = "IMCHARCOUNT";
    public static final String CharsCounterFontSize = "IMCHARCOUNTERSIZE";
    
    // RowPanel:
    public static final String RowPanel = "IMROWP";
    public static final String ShowProgressBar = "IMSHOWPB";
    public static final String SelectedPanelIndex = "IMCUR";
    public static final String MultiPanelLandscapeSupport = "IMLPANELS";
    public static final String RowButton = "IMROWB";
    
    // Popup-Panel
    public static final String PopUpPanel = "IMPOPUPPANEL";
    public static final String PopUpPanelFade = "IMPOPUPPANELFADE";
    public static final String PopUpPanelInitialVisibility = "IMPOPUPPANELVISIBLE";
    /**
     * InVisible is 0 and Visible is 1, so the pair works like a boolean flag. An unset int reads
     * as InVisible, and any value other than 0 or 1 matches neither constant.
     */
    public static final int PopUpPanelInitialVisibility_InVisible = 0;
    public static final int PopUpPanelInitialVisibility_Visible = 1;
    
    /**
     * Another String code: "1" equals neither the int 1 nor the Integer 1, so it must be compared
     * with equals against text.
     */
    public final static String CITIES = "1";
    
    // Filter
    public static final String FilterKey = "IMROWFILTERKEY";
    
    // News Ticker
    public static final String AutoTicker = "IMLBLTICKER";
    public static final String SeekBarCurrentValue = "IMCURRENTVALUE";
    public static final String SeekBarMinimum = "IMMIN";
    public static final String SeekBarMaximum = "IMMAX";
    public static final String ButtonCommand = "IMCMD";
    
    // Ellipsize:
    public static final int Ellipsize_DEFAULT = 4;
    public static final int Ellipsize_START = 3;
    public static final int Ellipsize_MIDDLE = 2;
    public static final int Ellipsize_MARQUEE = 1;
    public static final int Ellipsize_END = 0;
    public static final int Ellipsize_NULL = 5;
    public static final String Ellipsize = "IMELLIPSIZE";

    public final static String RestrainFireEvents = "RFE";
    
    // MaccabiFontStyle 
    public final static String MaccabiFont ="IMMACCABIFONT";

    public final static String ControlDrawableStyle = "IMDRAWABLESTYLE";
    
    public final static String isVerticalScrolPanel = "IMVSP";
    public final static String VerticalScrolPanelStyle = "IMVSPSTYLE";
    
    public final static String RowSeparatorWidth = "IMRSW";
    
    public final static String RowSeparatorColor = "IMRSCOLOR";
    
    public final static String SupportMultiPick = "IMMULTICHOICE";
    
    public final static String ScrollBarsDisplay = "IMSCROLLBARS";
    /**
     * EnabledAlways is 0, EnabledOnScroll 1 and Disabled 2. The ScrollBarsDisplay String key right
     * above them shares their prefix and is a different type, so the key and its codes are never
     * compared with each other.
     */
    public final static int ScrollBarsDisplay_EnabledAlways = 0;
    public final static int ScrollBarsDisplay_EnabledOnScroll =1;
    public final static int ScrollBarsDisplay_Disabled =2;
    
    public final static String VisitedLinkColor = "VLC";
    
    public final static String ClientInvocationTarget = "CIT";
    public final static String ClientInvocationMember = "CIM";
    public final static String ClientInvocationArgument = "CIA";

    
    public final static String ThousandsSeparator = "TSS";
    
    public final static String AcceptButton = "FAB";
    public final static String CancelButton = "FCB";
    
    public final static String maxImageArchiveSize = "IMMAXIMAGESIZE";
    public final static String MaxImagesAllowed = "IMMAXIMAGEALLOWED";
    public final static String MaxImagesReachedMsg = "IMMAXIMAGEREACHEDMSG";
    public final static String IsAllowDelete = "IMALLOWDELETE";
    public final static String imageUploadUrl = "IMUPLOADURL";
    public final static String imageUploadFailedUrl = "IMUPLOADFAILURL";
    public final static String imageRemoveUrl = "IMREMOVEURL";
    
    public final static String highLightImage = "IMHLIGHTBI";
    public final static String encodedHtml = "IMEHTML";
    
    public final static String ImageButtonShadowColor = "IMSHADOWCOLOR";
    
    public final static String TimeOutInMinutes = "IMTIMEOUT";
    public static final String HasChecked = "HC";
    
    
    public final static String HasNodes = "HN";
    public final static String IdentCount = "IDC";
    
    
    //auto complete attributes
    public static final String autoComplete = "IMAUTOCOM";
    public static final String autoCompleteKey = "IMAUTOCOMKEY";
    public static final String autoCompleteInvokeNext = "IMAUTOCOMINVOKENEXT";
    public static final String autoCompleteType = "IMAUTOCOMTYPE";    
    /**
     * This option code is a String "0", unlike the int option groups elsewhere. It has the same
     * text as SERVERCONTROLLED, so the two are equal under equals, and a value of "0" cannot tell
     * them apart by itself.
     */
    public static final String autoCompleteTypeContains = "0";
    
    public static final String ComboBoxStyle = "IMCOMBOBOXSTYLE";
    
    public static final String ComboBoxRefreshAfterSelected = "IMREFRESHAFTERSELECTED";
    
    public static final String ComboBoxRefreshForSameIndexSelected = "IMREFRESHFORSAMEINDEXSELECTED";    
    
    public static final String ComboBoxText = "IMCOMBOBOXTEXT";    
    
    public final static String Collapsable = "COL";

    public static final String LoggedIn = "IMLOGGED";
    
    public static final String ListViewHeaderHidden = "IMHIDEHEADER";
    
    public static final String CustomColors = "CCS";
    
    public static final String WrapContents = "WC";
    
    public static final String SelectOnRightClick = "SOR";
    
    /**
     * The two Max/Min pairs differ only in MAX or MIN and in TEXT or FORE. A change of one word in
     * a literal therefore lands on another key that is in use, which is a reason to refer to these
     * by constant.
     */
    public static final String MaxLabelText   = "IMMAXTEXT";
    public static final String MaxLabelFore   = "IMMAXFORE";
    public static final String MinLabelText   = "IMMINTEXT";
    public static final String MinLabelFore   = "IMMINFORE";

    public final static String MultyLaneLabel = "IMMUTILINE";
    public final static String MaxLines = "IMMUTILINEMAXLINES";
    
    /**
     * "MNW", "MNH", "MXW" and "MXH" are separate from Minimum "MIN" and Maximum "MAX" above, so
     * width and height limits each get their own key and do not overwrite the general range.
     */
    public final static String MinimumWidth= "MNW";
    public final static String MinimumHeight= "MNH";
    public final static String MaximumWidth= "MXW";
    public final static String MaximumHeight= "MXH";
    
    public final static String ValidationErrorLabelId="IMVALIDATIONLABEL";
    public final static String ValidationErrorText="IMVALIDATIONTEXT";
    public final static String ValidationErrorTypeLable="IMVALIDTYPELABEL";
    public final static String ValueCalculationFormula="IMFORMULA";
    
    public static final String ImageButtonWithRightTextShift = "IMRSIDED";
    
    public static final String AutoFontSize = "IMAUTOFONT";
    public static final String MinimalTextFontSize = "IMMINFONT";
    
    public static final String CheckClearable = "IMRBCLEARABLE";
    public static final String CursorPosition ="CPS";
    
	public final static String ScrollOrder="IMSO";
    public final static String isSelectAllOnFocus="IMTBSELECTALL";
    
    public final static String ForeColorDisabled="IMFOREDIS";
    
    public final static String ImageAttachmentPanel ="IMIMAGEATTACHMENTPANEL";
    public final static String PanelCommand ="IMPCMD";
    public final static String isRequiredString="IMREQ";
    public final static String isRowPanel ="IMROWPANEL";
    
    public final static String shouldAttachHeader= "IMATTACHTOHEADER";

    public final static String RighrSoftKeyCommand = "IMRSKCODE";
    public final static String RighrSoftKeyText = "IMRSKTEXT";
    public final static String ShouldClearFocus = "IMCLRFOCUS";
    public final static String ShouldDrawUnderLine = "IMDRAWUNDERLINE";
    public final static String WebViewLabel = "IMWEBLABEL";

    /**
     * This is the last key; a new one can follow it, since no code in this class depends on where
     * a field sits.
     */
    public static final String pdfKeysList = "IMPDFKEYLIST";

}
