/*
 * Stand-in for the pendant's view of a node (see README): it reads the node's HTML, makes an
 * element for each label, input, div and select that has an id, puts the elements into the
 * contribution's fields annotated with their ids, and calls the contribution's methods annotated
 * with an element's id when the user acts on that element.
 */
package standin.pendant;

import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.api.ui.component.SelectEvent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the HTML once in the constructor with regular expressions, before bind, so that every
 * element exists when fields are filled by id and annotated methods are collected per id, walking
 * the contribution's class and its superclasses up to Object. Divs nest through a stack so each
 * element records its enclosing div as parent; option tags feed the most recent select that has an
 * id, and radio inputs sharing a name share one group list. A field whose type maps to another
 * kind than its element fails binding with IllegalStateException. Each user action goes through
 * actOn, which rejects unknown, hidden, disabled or wrong-kind elements, then updates the element
 * and calls fire, which invokes every handler for that id whose first parameter type accepts the
 * event.
 */
class View {

	private static final Pattern TAG = Pattern.compile("<(/?)(\\w+)([^>]*)>");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)(?:\\s*=\\s*\"([^\"]*)\")?");
	private static final Map<Class<?>, Element.Kind> FIELD_KINDS = new HashMap<Class<?>, Element.Kind>();

	static {
		FIELD_KINDS.put(LabelComponent.class, Element.Kind.LABEL);
		FIELD_KINDS.put(InputTextField.class, Element.Kind.TEXT);
		FIELD_KINDS.put(InputCheckBox.class, Element.Kind.CHECKBOX);
		FIELD_KINDS.put(InputRadioButton.class, Element.Kind.RADIO);
		FIELD_KINDS.put(InputButton.class, Element.Kind.BUTTON);
		FIELD_KINDS.put(DivComponent.class, Element.Kind.DIV);
		FIELD_KINDS.put(SelectDropDownList.class, Element.Kind.SELECT);
	}

	private final Map<String, Element> elements = new LinkedHashMap<String, Element>();
	private final Object contribution;
	private final Map<String, List<Method>> handlers = new HashMap<String, List<Method>>();

	/**
	 * Reads the view and binds it to the contribution.
	 */
	View(InputStream html, Object contribution) throws IOException {
		if (html == null) {
			throw new IOException("The node has no view");
		}
		try {
			parse(new String(html.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			html.close();
		}
		this.contribution = contribution;
		bind();
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			attributes.put(m.group(1).toLowerCase(), m.group(2) == null ? "" : m.group(2));
		}
		return attributes;
	}

	/**
	 * The text up to the closing tag, without inner tags.
	 */
	private static String textUpTo(String html, int from, String closing) {
		int end = html.indexOf(closing, from);
		return html.substring(from, end < 0 ? html.length() : end).replaceAll("<[^>]*>", "").trim();
	}

	private void parse(String html) {
		Deque<Element> divs = new ArrayDeque<Element>();
		Map<String, List<Element>> groups = new HashMap<String, List<Element>>();
		Element select = null;
		Matcher tag = TAG.matcher(html);
		while (tag.find()) {
			String name = tag.group(2).toLowerCase();
			boolean closing = !tag.group(1).isEmpty();
			if (name.equals("div") && closing) {
				divs.pollFirst();
				continue;
			}
			if (closing) {
				continue;
			}
			Map<String, String> attributes = attributes(tag.group(3));
			String id = attributes.get("id");
			Element parent = divs.peekFirst();
			if (name.equals("option") && select != null) {
				select.addItem(textUpTo(html, tag.end(), "</option>"));
				if (attributes.containsKey("selected")) {
					select.selectItemAtIndex(select.getItemCount() - 1);
				}
				continue;
			}
			Element element = null;
			if (name.equals("div")) {
				element = new Element(id, Element.Kind.DIV, parent, null);
				divs.push(element);
			} else if (name.equals("label") && id != null) {
				element = new Element(id, Element.Kind.LABEL, parent, null);
				element.setText(textUpTo(html, tag.end(), "</label>"));
			} else if (name.equals("select") && id != null) {
				element = select = new Element(id, Element.Kind.SELECT, parent, null);
			} else if (name.equals("input") && id != null) {
				String type = attributes.containsKey("type") ? attributes.get("type").toLowerCase() : "text";
				if (type.equals("radio")) {
					List<Element> group = groups.get(attributes.get("name"));
					if (group == null) {
						group = new ArrayList<Element>();
						groups.put(attributes.get("name"), group);
					}
					element = new Element(id, Element.Kind.RADIO, parent, group);
					group.add(element);
				} else if (type.equals("checkbox")) {
					element = new Element(id, Element.Kind.CHECKBOX, parent, null);
				} else if (type.equals("button")) {
					element = new Element(id, Element.Kind.BUTTON, parent, null);
				} else {
					element = new Element(id, Element.Kind.TEXT, parent, null);
				}
				element.setSelected(attributes.containsKey("checked"));
				if (attributes.containsKey("value")) {
					element.setText(attributes.get("value"));
				}
			}
			if (element != null && id != null) {
				elements.put(id, element);
			}
		}
	}

	private static String idOf(java.lang.reflect.AnnotatedElement member) {
		if (member.isAnnotationPresent(Input.class)) {
			return member.getAnnotation(Input.class).id();
		} else if (member.isAnnotationPresent(Label.class)) {
			return member.getAnnotation(Label.class).id();
		} else if (member.isAnnotationPresent(Div.class)) {
			return member.getAnnotation(Div.class).id();
		} else if (member.isAnnotationPresent(Select.class)) {
			return member.getAnnotation(Select.class).id();
		}
		return null;
	}

	private void bind() {
		for (Class<?> c = contribution.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Element element = elements.get(idOf(field));
				if (element == null) {
					continue;
				}
				if (FIELD_KINDS.get(field.getType()) != element.kind) {
					throw new IllegalStateException("View element " + element.id + " is a " + element.kind
							+ " but field " + field.getName() + " is a " + field.getType().getSimpleName());
				}
				field.setAccessible(true);
				try {
					field.set(contribution, element);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				String id = idOf(method);
				if (id != null) {
					method.setAccessible(true);
					handlers.computeIfAbsent(id, k -> new ArrayList<Method>()).add(method);
				}
			}
		}
	}

	List<String> describe() {
		List<String> lines = new ArrayList<String>();
		for (Element element : elements.values()) {
			lines.add(element.describe());
		}
		return lines;
	}

	/**
	 * The element the user can act on: it is in the view, shown and enabled.
	 */
	private Element actOn(String id, Element.Kind... kinds) {
		Element element = elements.get(id);
		if (element == null) {
			throw new IllegalArgumentException("No element " + id + " in this view");
		}
		if (!element.isShown() || !element.isEnabled()) {
			throw new IllegalArgumentException(id + " is " + (element.isShown() ? "disabled" : "hidden"));
		}
		for (Element.Kind kind : kinds) {
			if (element.kind == kind) {
				return element;
			}
		}
		if (kinds.length > 0) {
			throw new IllegalArgumentException(id + " is a " + element.kind.name().toLowerCase());
		}
		return element;
	}

	private void fire(String id, Object event) {
		List<Method> methods = handlers.get(id);
		if (methods == null) {
			return;
		}
		for (Method method : methods) {
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(contribution, event);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException(id + ": " + e.getCause(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private void fire(String id, InputEvent.EventType type) {
		fire(id, (InputEvent) () -> type);
	}

	void type(String id, String text) {
		actOn(id, Element.Kind.TEXT).setText(text);
		fire(id, InputEvent.EventType.ON_CHANGE);
	}

	void check(String id, boolean on) {
		actOn(id, Element.Kind.CHECKBOX).setSelected(on);
		fire(id, InputEvent.EventType.ON_CHANGE);
	}

	/**
	 * Selects a radio button; each button of its group whose state changed gets ON_CHANGE.
	 */
	void pick(String id) {
		Element picked = actOn(id, Element.Kind.RADIO);
		List<Element> changed = new ArrayList<Element>();
		for (Element member : picked.group) {
			if (member.isSelected() != (member == picked)) {
				changed.add(member);
			}
		}
		picked.setSelected();
		for (Element member : changed) {
			fire(member.id, InputEvent.EventType.ON_CHANGE);
		}
	}

	void choose(String id, int index) {
		actOn(id, Element.Kind.SELECT).selectItemAtIndex(index);
		fire(id, (SelectEvent) () -> SelectEvent.EventType.ON_SELECT);
	}

	void press(String id) {
		actOn(id);
		fire(id, InputEvent.EventType.ON_PRESSED);
	}

	void release(String id) {
		actOn(id);
		fire(id, InputEvent.EventType.ON_RELEASED);
	}
}
