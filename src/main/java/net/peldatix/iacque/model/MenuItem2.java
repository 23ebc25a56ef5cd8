/*
 * Base node extended by the other model classes: a flat set of display fields, a navigation Screen
 * and a position, linked into a tree through parent and children. The subclasses' parseElement
 * methods read XML text from another item's href. Instances are Serializable with token and icon
 * left out, and copy or clone give a shallow copy.
 */
package net.peldatix.iacque.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class MenuItem2 implements Serializable, Cloneable {

	private int iconRes;

	private String key;

	private String label;

	private String title;

	private String name;

	private String code;

	private String group;

	private String imageUrl;

	private String category;

	private String tooltip;

	private String header;

	private String summary;

	private String footer;

	private String description;

	private String url;

	/**
	 * visible and enabled both start false, so an item is hidden and disabled until setVisible or
	 * setEnabled is called.
	 */
	private boolean visible;

	private boolean enabled;

	/**
	 * Starts as an empty list, but setChildren can replace it with any list, including null;
	 * getChildren hands it out typed as MenuItem2 without checking its contents.
	 */
	private ArrayList children = new ArrayList();

	private Screen screen;

	private boolean selected;

	/**
	 * Defaults to CONTENT; only setType changes it.
	 */
	private MenuItemType type = MenuItemType.CONTENT;

	private String subtitle;

	/**
	 * Back link to the owning node; setChildren does not set it on the added children, so callers
	 * set it themselves as Customer does.
	 */
	private MenuItem2 parent;

	/**
	 * transient, so it is dropped on serialization and reads as null after deserialization.
	 */
	private transient String token;

	/**
	 * Holds a link, or for the model subclasses an XML document as text that their parseElement
	 * methods parse.
	 */
	private String href;

	private String shortDescription;

	private Date date;

	/**
	 * transient like token, so a deserialized item has a null icon while iconRes survives.
	 */
	private transient Bitmap icon = null;

	private String extra;

	private boolean expanded = false;

	private double longitude;

	private double latitude;

	private double altitude;

	private String badge;

	private int sortOrder;

	public String getToken() {
		return token;
	}

	public String getHref() {
		return href;
	}

	public String getBadge() {
		return badge;
	}

	public String getExtra() {
		return extra;
	}

	public String getDescription() {
		return description;
	}

	public String getFooter() {
		return footer;
	}

	public MenuItem2 copy() {
		// Object.clone makes a shallow copy of the same runtime class, so the copy shares the
		// children list, parent and every other referenced object with the original.
		try {
			return (MenuItem2) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// The class implements Cloneable, so this branch is not reached; wrapping it in an
			// unchecked exception lets copy declare no checked one.
			throw new RuntimeException();
		}
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setChildren(ArrayList children) {
		this.children = children;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setParent(MenuItem2 parent) {
		this.parent = parent;
	}

	public void setType(MenuItemType type) {
		this.type = type;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Date getDate() {
		return date;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getKey() {
		return key;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public MenuItem2() {
	}

	@Override
	public Object clone() {
		// Widens clone to public and routes it through copy, so both give the same shallow copy.
		return copy();
	}

	public String getLabel() {
		return label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getTitle() {
		return title;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCode() {
		return code;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGroup() {
		return group;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategory() {
		return category;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it alter this item's children.
	 */
	public ArrayList<MenuItem2> getChildren() {
		return children;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public MenuItem2 getParent() {
		return parent;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public MenuItemType getType() {
		return type;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public Screen getScreen() {
		return screen;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getUrl() {
		return url;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getHeader() {
		return header;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isExpanded() {
		return expanded;
	}

}
