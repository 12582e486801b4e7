/*
 * Stand-in for the pendant's view components (see README): one element of a node's HTML view,
 * holding its state (text, image, selection, items, enabled, visible). It serves every component
 * type of the plug-in API; the view checks that each field gets an element of the right kind.
 */
package standin.pendant;

import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

class Element implements LabelComponent, InputTextField, InputCheckBox, InputRadioButton, InputButton,
		DivComponent, SelectDropDownList {

	enum Kind {
		LABEL, TEXT, CHECKBOX, RADIO, BUTTON, DIV, SELECT
	}

	final String id;
	final Kind kind;
	/**
	 * The div the element stands in, or null.
	 */
	final Element parent;
	/**
	 * The radio buttons of this one's group, itself included.
	 */
	final List<Element> group;
	private String text = "";
	private BufferedImage image;
	private boolean selected;
	private boolean enabled = true;
	private boolean visible = true;
	private final List<Object> items = new ArrayList<Object>();
	private int selectedIndex = -1;

	Element(String id, Kind kind, Element parent, List<Element> group) {
		this.id = id;
		this.kind = kind;
		this.parent = parent;
		this.group = group;
	}

	/**
	 * Visible, and so are the divs around it.
	 */
	synchronized boolean isShown() {
		return visible && (parent == null || parent.isShown());
	}

	@Override
	public synchronized String getText() {
		return text;
	}

	@Override
	public synchronized void setText(String text) {
		this.text = text;
	}

	@Override
	public synchronized void setImage(BufferedImage image) {
		this.image = image;
	}

	@Override
	public synchronized boolean isSelected() {
		return selected;
	}

	@Override
	public synchronized void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public void setSelected() {
		for (Element member : group) {
			member.setSelected(member == this);
		}
	}

	@Override
	public synchronized boolean isEnabled() {
		return enabled;
	}

	@Override
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public synchronized void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public synchronized int getItemCount() {
		return items.size();
	}

	@Override
	public synchronized void addItem(Object item) {
		items.add(item);
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
	}

	@Override
	public synchronized Object getSelectedItem() {
		return selectedIndex < 0 ? null : items.get(selectedIndex);
	}

	@Override
	public synchronized int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public synchronized void selectItemAtIndex(int index) {
		if (index < 0 || index >= items.size()) {
			throw new IndexOutOfBoundsException("No item " + index + " in " + id + " " + items);
		}
		selectedIndex = index;
	}

	/**
	 * One line: id, kind and state.
	 */
	synchronized String describe() {
		StringBuilder s = new StringBuilder(id).append(' ').append(kind.name().toLowerCase());
		switch (kind) {
		case LABEL:
			s.append(" \"").append(text.replace("\n", "\\n")).append('"');
			if (image != null) {
				s.append(" image ").append(image.getWidth()).append('x').append(image.getHeight());
			}
			break;
		case TEXT:
		case BUTTON:
			s.append(" \"").append(text).append('"');
			break;
		case CHECKBOX:
		case RADIO:
			s.append(selected ? " on" : " off");
			break;
		case SELECT:
			s.append(' ').append(items).append(" selected ").append(selectedIndex);
			break;
		default:
			break;
		}
		if (!enabled) {
			s.append(" disabled");
		}
		if (!isShown()) {
			s.append(" hidden");
		}
		return s.toString();
	}
}
