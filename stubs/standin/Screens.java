/*
 * Stand-in for the portal application server's screens and session state (the answers to
 * +Init.main.wgx and +Content.main.wgx), used by StandInServer. One session, one MainWindow form
 * (Id "1") for its whole life. The Init answer says Dir="RTL" (a Hebrew portal): left and right docking swap.
 * Screens are the files in stubs/data/screens/: each holds one WC:P panel (a screen) or one nested
 * WG:F (a pop-up: a modal message box or a context menu), in the XML the client reads. Four extra
 * attributes link them; they are read here and never sent:
 *   go="screen"      a Click on the control shows that screen (the shown panel is hidden with
 *                    WG:PRM V="0", the new one sent in full, inside the same WG:F Id="1");
 *   popup="file"     a Click shows that pop-up form inside the main form;
 *   select="tc:tp"   a Click selects tab page tp of tab control tc (WG:PRM SE);
 *   echo="label"     the control's value change, selection, click (or, on a TP, its menu items, or
 *                    on a pop-up's source, the pop-up button chosen) is written into that label;
 *   back="command"   on a screen: the back key command (IMRSKCODE) while it is shown, set on the
 *                    home screen's tab page 191, which the client reads as the active tab page
 *                    (without it: 1004, the back event, which goes home; none on home itself).
 * Posted values are kept per control id (TX of a text box as VLB, TX of a label, VLB, C, Indexes)
 * and applied whenever the screen is sent again; a radio button checked unchecks its sibling radio
 * buttons, and that is sent at once. "{user}" in a TX stands for the signed-in user.
 * The form names a hidden run-method text box (Id "99"): a server method posted there as
 * "method;parameter" is kept (getValue("99", method)); updateSlotSchedule also keeps the slot
 * (getValue("schedule", slot)) and echoes it. The orientation events (form DoubleClick X=1001/1002)
 * are answered with the current screen in full.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class Screens {

	private static final String FORM = "1";
	/** The form's run-method text box (IMTBBINDIDRUNMETHOD): the client runs a server method by posting "method;parameter" as its TX. */
	private static final String RUN = "99";
	/** The tab page on the home screen whose IMRSKCODE is the back key command of the screen shown. */
	private static final String BACK_KEY = "191";
	private static final List<String> LINKS = Arrays.asList("go", "popup", "select", "echo", "back");

	private final Map<String, Element> roots = new LinkedHashMap<String, Element>();
	private final Map<String, Element> byId = new HashMap<String, Element>();
	private final Map<String, String> fileOf = new HashMap<String, String>();

	private final Map<String, Map<String, String>> values = new HashMap<String, Map<String, String>>();
	private final Set<String> shown = new HashSet<String>();
	private String current = "home";
	private String popup;
	private String popupSource;
	private int lastRender;
	private String width;
	private String height;
	private String user = "";
	private boolean ended;

	Screens(String dir) throws Exception {
		File[] files = new File(dir).listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().endsWith(".xml"))
				continue;
			InputStream in = new FileInputStream(f);
			try {
				String name = f.getName().substring(0, f.getName().length() - 4);
				Element root = parse(in);
				roots.put(name, root);
				index(root, name);
			} finally {
				in.close();
			}
		}
	}

	synchronized void reset() {
		values.clear();
		shown.clear();
		current = "home";
		popup = null;
		popupSource = null;
		lastRender = 0;
	}

	/** Ends the portal session: Content posts are answered with Er until the next Init. */
	synchronized void end() {
		reset();
		ended = true;
	}

	synchronized String getValue(String id, String attribute) {
		Map<String, String> v = values.get(id);
		return v == null ? null : v.get(attribute);
	}

	synchronized void schedule(String index, String from, String to) {
		put("schedule", index, from + "-" + to);
	}

	/** The Init answer: a new MainWindow form holding the home screen. */
	synchronized String init(Map<String, String> params) {
		reset();
		ended = false;
		width = params.get("SW");
		height = params.get("SH");
		user = params.containsKey("USERNAME") ? params.get("USERNAME") : "";
		shown.add(current);
		StringBuilder sb = head();
		// the portal is in Hebrew: its session is right-to-left
		sb.insert(sb.length() - 1, " Dir=\"RTL\"");
		sb.append("<WG:F Id=\"").append(FORM).append("\" TP=\"MainWindow\" TX=\"DoctorPortal\" L=\"0\" T=\"0\"");
		if (width != null && height != null)
			sb.append(" W=\"").append(StandInServer.xml(width)).append("\" H=\"").append(StandInServer.xml(height)).append('"');
		sb.append(" IMTBBINDIDRUNMETHOD=\"").append(RUN).append("\"><WC:T Id=\"").append(RUN).append("\" L=\"0\" T=\"0\" W=\"0\" H=\"0\" V=\"0\" VLB=\"\"/>");
		render(current, sb);
		return sb.append("</WG:F></R>").toString();
	}

	/** The Content answer to the posted ES events. */
	synchronized String content(String body) {
		if (ended)
			return error("the session has ended");
		Element es;
		try {
			es = parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return error("unreadable request: " + e.getMessage());
		}
		if (!"ES".equals(es.getTagName()))
			return error("unexpected request element " + es.getTagName());
		StringBuilder updates = new StringBuilder();
		String go = null;
		boolean openPopup = false;
		Set<String> changed = new HashSet<String>();
		try {
			for (Node n = es.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element) || !"E".equals(((Element) n).getTagName()))
					continue;
				Element e = (Element) n;
				if (e.getAttribute("SR").length() == 0 || e.getAttribute("TP").length() == 0)
					return error("event without SR or TP");
				String id = e.getAttribute("MM").length() == 0 ? e.getAttribute("SR") : e.getAttribute("SR") + "_" + e.getAttribute("MM");
				String type = e.getAttribute("TP");
				Map<String, String> props = new LinkedHashMap<String, String>();
				NamedNodeMap attributes = e.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					String name = attributes.item(i).getNodeName();
					if (!name.equals("SR") && !name.equals("MM") && !name.equals("TP"))
						props.put(name, attributes.item(i).getNodeValue());
				}
				if (FORM.equals(id)) {
					if ("DoubleClick".equals(type) && "1004".equals(props.get("X")))
						go = "home";
					else if ("DoubleClick".equals(type) && "1005".equals(props.get("X")))
						menuItem(props.get("Y"), updates);
					else if ("DoubleClick".equals(type) && ("1001".equals(props.get("X")) || "1002".equals(props.get("X"))))
						render(current, updates);
					continue;
				}
				if (RUN.equals(id)) {
					if (props.containsKey("TX"))
						run(props.get("TX"), updates);
					continue;
				}
				Element control = byId.get(id);
				if (control == null)
					continue;
				boolean click = "Click".equals(type);
				if (click && popup != null && popup.equals(fileOf.get(id))) {
					echo(byId.get(popupSource), "Chosen: " + control.getAttribute("TX"), updates);
					popup = null;
					continue;
				}
				if (!click || props.containsKey("VLB")) {
					store(id, control, props, updates);
					changed.add(id);
				}
				if (click && control.hasAttribute("go")) {
					go = control.getAttribute("go");
				} else if (click && control.hasAttribute("popup")) {
					popup = control.getAttribute("popup");
					popupSource = id;
					openPopup = true;
				} else if (click && control.hasAttribute("select")) {
					String[] target = control.getAttribute("select").split(":");
					put(target[0], "SE", target[1]);
					updates.append("<WG:PRM Id=\"").append(target[0]).append("\" SE=\"").append(target[1]).append("\"/>");
				} else if (!click || !changed.contains(id)) {
					echo(control, describe(control, props), updates);
				}
			}
		} catch (RuntimeException e) {
			return error("unreadable event: " + e);
		}
		StringBuilder sb = head().append("<WG:F Id=\"").append(FORM).append("\">");
		if (go != null && roots.containsKey(go) && !go.equals(current)) {
			if (shown.contains(current))
				sb.append("<WG:PRM Id=\"").append(roots.get(current).getAttribute("Id")).append("\" V=\"0\"/>");
			current = go;
			shown.add(go);
			render(go, sb);
			String back = roots.get(go).hasAttribute("back") ? roots.get(go).getAttribute("back") : go.equals("home") ? "" : "1004";
			sb.append("<WG:PRM Id=\"").append(BACK_KEY).append("\" IMRSKCODE=\"").append(back).append("\"/>");
		}
		sb.append(updates);
		if (openPopup && roots.containsKey(popup))
			render(popup, sb);
		return sb.append("</WG:F></R>").toString();
	}

	/** A server method run through the run-method box; updateSlotSchedule keeps "slot@from@to" and echoes it for the slot's from picker. */
	private void run(String call, StringBuilder updates) {
		String[] method = call.split(";", 2);
		put(RUN, method[0], method.length > 1 ? method[1] : "");
		if (!method[0].equals("updateSlotSchedule") || method.length < 2)
			return;
		String[] slot = method[1].split("@");
		schedule(slot[0], slot[1], slot[2]);
		for (Element e : byId.values()) {
			String[] cmd = e.getAttribute("IMCMD").split("_");
			if (cmd.length > 2 && cmd[0].equals("TimePickerFrom") && cmd[2].equals(slot[0]))
				echo(e, "Slot " + slot[0] + ": " + slot[1] + "-" + slot[2], updates);
		}
	}

	private void menuItem(String item, StringBuilder updates) {
		for (Element page : elements(roots.get(current))) {
			for (String option : page.getAttribute("IMMENU").split(";")) {
				String[] parts = option.split(",");
				if (parts.length > 1 && parts[0].equals(item))
					echo(page, "Menu: " + parts[1], updates);
			}
		}
	}

	private void store(String id, Element control, Map<String, String> props, StringBuilder updates) {
		String tag = control.getTagName().substring(control.getTagName().indexOf(':') + 1);
		for (Map.Entry<String, String> p : props.entrySet()) {
			String key = p.getKey();
			String value = p.getValue();
			if (key.equals("TX") && tag.equals("T")) {
				put(id, "VLB", value);
			} else if (key.equals("TX") && tag.equals("L")) {
				put(id, "TX", value);
			} else if (key.equals("VLB")) {
				put(id, "VLB", value);
				Element option = option(control, value);
				if (option != null)
					put(id, "TX", option.getAttribute("TX"));
			} else if (key.equals("C")) {
				put(id, "C", value);
				if (value.equals("1") && tag.equals("RB")) {
					for (Node n = control.getParentNode().getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n instanceof Element && n != control && ((Element) n).getTagName().equals(control.getTagName())) {
							put(((Element) n).getAttribute("Id"), "C", "0");
							updates.append("<WG:PRM Id=\"").append(((Element) n).getAttribute("Id")).append("\" C=\"0\"/>");
						}
					}
				}
			} else if (key.equals("Indexes")) {
				put(id, "Indexes", value);
			}
		}
	}

	private String describe(Element control, Map<String, String> props) {
		boolean input = control.getTagName().endsWith(":T") || control.getTagName().endsWith(":CB");
		String[] names = input ? new String[] { "IMHINT", "IMPICKERTITLE", "IMCBXHEADER", "TX" } : new String[] { "TX", "IMHINT" };
		String caption = "Control " + control.getAttribute("Id");
		for (int i = names.length - 1; i >= 0; i--) {
			if (control.getAttribute(names[i]).length() > 0)
				caption = control.getAttribute(names[i]);
		}
		if (props.containsKey("Indexes")) {
			int row = Integer.parseInt(props.get("Indexes").trim());
			List<Element> rows = children(control, "WG:R");
			List<Element> columns = children(control, "WG:C");
			String first = columns.isEmpty() || row >= rows.size() ? "" : rows.get(row).getAttribute(columns.get(0).getAttribute("N"));
			return "Row " + (row + 1) + " selected" + (first.length() > 0 ? ": " + first : "");
		}
		if (props.containsKey("C"))
			return caption + ("1".equals(props.get("C")) ? " checked" : " unchecked");
		if (props.containsKey("TX"))
			return caption + ": " + props.get("TX");
		if (props.containsKey("VLB")) {
			Element option = option(control, props.get("VLB"));
			return caption + ": " + (option != null ? option.getAttribute("TX") : props.get("VLB"));
		}
		return caption + " pressed" + (props.containsKey("X") ? ", X=" + props.get("X") : "");
	}

	private void echo(Element control, String text, StringBuilder updates) {
		String target = control == null ? "" : control.getAttribute("echo");
		if (target.length() == 0)
			return;
		put(target, "TX", text);
		if (shown.contains(fileOf.get(target)))
			updates.append("<WG:PRM Id=\"").append(target).append("\" TX=\"").append(StandInServer.xml(text)).append("\"/>");
	}

	private void render(String name, StringBuilder sb) {
		Element root = (Element) roots.get(name).cloneNode(true);
		if (root.getTagName().equals("WC:P")) {
			root.setAttribute("V", "1");
			if (width != null && height != null) {
				root.setAttribute("W", width);
				if (Integer.parseInt(height) > Integer.parseInt(root.getAttribute("H")))
					root.setAttribute("H", height);
			}
		}
		apply(root);
		write(root, sb, "ModalWindow".equals(root.getAttribute("TP")));
	}

	private void apply(Element e) {
		Map<String, String> v = values.get(e.getAttribute("Id"));
		if (v != null) {
			for (Map.Entry<String, String> p : v.entrySet()) {
				if (!p.getKey().equals("Indexes")) {
					e.setAttribute(p.getKey(), p.getValue());
					continue;
				}
				List<Element> rows = children(e, "WG:R");
				for (int i = 0; i < rows.size(); i++) {
					if (p.getValue().trim().equals(String.valueOf(i)))
						rows.get(i).setAttribute("SE", "1");
					else
						rows.get(i).removeAttribute("SE");
				}
			}
		}
		for (Element child : children(e, null))
			apply(child);
	}

	/** Writes the element as the client reads it: Id first, link attributes left out, modal texts in Base64. */
	private void write(Element e, StringBuilder sb, boolean modal) {
		sb.append('<').append(e.getTagName());
		if (e.hasAttribute("Id"))
			sb.append(" Id=\"").append(StandInServer.xml(e.getAttribute("Id"))).append('"');
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			String value = attributes.item(i).getNodeValue().replace("{user}", user);
			if (name.equals("Id") || LINKS.contains(name))
				continue;
			if (modal && name.equals("TX") && e.getTagName().equals("WC:L"))
				value = base64(value);
			sb.append(' ').append(name).append("=\"").append(StandInServer.xml(value)).append('"');
		}
		List<Element> children = children(e, null);
		if (children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Element child : children)
			write(child, sb, modal);
		sb.append("</").append(e.getTagName()).append('>');
	}

	/** A modal message in Base64; a leading "prefix_" (TOAST_, exit_, ...) stays plain and each "_"-separated part after it is encoded,
	 *  but for a number before the message (the id in RemoveFromCalendar_7_message). */
	private static String base64(String text) {
		String[] parts = text.split("_", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			String part = i == 0 && parts.length > 1 || i > 0 && i < parts.length - 1 && parts[i].matches("\\d+") ? parts[i] : java.util.Base64.getEncoder().encodeToString(parts[i].getBytes(StandardCharsets.UTF_8));
			sb.append(i == 0 ? "" : "_").append(part);
		}
		return sb.toString();
	}

	private void index(Element e, String file) {
		if (e.hasAttribute("Id")) {
			byId.put(e.getAttribute("Id"), e);
			fileOf.put(e.getAttribute("Id"), file);
		}
		for (Element child : children(e, null))
			index(child, file);
	}

	private Element option(Element control, String index) {
		for (Element options : children(control, "OS")) {
			for (Element o : children(options, "O")) {
				if (o.getAttribute("IX").equals(index))
					return o;
			}
		}
		return null;
	}

	private void put(String id, String attribute, String value) {
		Map<String, String> v = values.get(id);
		if (v == null)
			values.put(id, v = new LinkedHashMap<String, String>());
		v.put(attribute, value);
	}

	private StringBuilder head() {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><R LR=\"").append(++lastRender).append("\">");
	}

	private static String error(String message) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Er MS=\"" + StandInServer.xml(message) + "\"/>";
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> list = new java.util.ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
				list.add((Element) n);
		}
		return list;
	}

	private static List<Element> elements(Element e) {
		List<Element> list = new java.util.ArrayList<Element>();
		list.add(e);
		for (Element child : children(e, null))
			list.addAll(elements(child));
		return list;
	}

	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(in).getDocumentElement();
	}
}
