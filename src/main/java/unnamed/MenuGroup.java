/*
 * A sprite holding a fixed row of items, each matched to an int value, plus two class-wide tables
 * that describe selections. addRecord loads records of group id, result value, selected value list
 * and entry indexes. select turns a list of values into a space-joined key, shows the items with
 * those values and looks the key up to get the selected value. getEntries uses the same key to
 * fill the shared entry vector through GroupEntry. moveTo and update slide the group linearly to a
 * target over a set time.
 */
package unnamed;

import java.util.Vector;

import galaxy.Game;
import galaxy.GroupEntry;
import galaxy.Painter;
import galaxy.Viewport;
import multime.MultiME;

public final class MenuGroup extends Sprite {
    private int groupId;
    private int kind;
    private int[] itemValues;
    private Item[] items;
    private int itemCount;
    private String selectionText = "0";
    private float startX;
    private float startY;
    private float targetX;
    private float targetY;
    private long moveStart;
    private long moveDuration;
    private boolean moving;
    private float curX;
    private float curY;

    /**
     * Shared by every MenuGroup; staticSuperCleaningRoutine nulls both, so staticClinitSuperClone
     * must run again before any static or instance method touches them.
     */
    private static Vector entries;
    private static Vector records;

    static {
        MultiME.classLoaded("fx");
        entries = new Vector();
        records = new Vector();
    }

    /**
     * itemValues sets the item count, so itemIds and itemPositions must hold at least as many
     * entries; item i is built from itemIds[i], placed at itemPositions[i] and given index i.
     */
    public MenuGroup(int id, String name, int groupValue, int kind, float x, float y, int[] itemValues, int[] itemIds, int[][] itemPositions) {
    	type = 2;

        this.id = id;
        this.name = name;
        this.groupId = groupValue;
        this.kind = kind;
        setPosition(x, y);
        this.itemValues = itemValues;
        this.itemCount = itemValues.length;
        this.items = new Item[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = ItemFactory.create(itemIds[i]);
            items[i].setPosition(itemPositions[i][0], itemPositions[i][1]);
            items[i].setIndex(i);
        }
    }

    public final void setPosition(float x, float y) {
        curX = x;
        curY = y;
        left = (int) x;
        top = (int) y;
        moving = false;
        pendingMove = false;
    }

    /**
     * The key joins the values with single spaces, so {3, 5} gives "3 5" and an empty array gives
     * "0"; this exact text is later compared with the third field of each record.
     */
    public final void select(int[] indices) {
        reset();
        selectionText = "";
        for (int i = 0; i < indices.length; i++) {
            if (i > 0) {
                selectionText = selectionText + " ";
            }
            selectionText = selectionText + "" + indices[i];
        }
        if (selectionText.length() == 0) {
            selectionText = "0";
        }
        // Values match no position, or several; for itemValues {5, 3, 5} and indices {5} the items
        // at 0 and 2 are re-added.
        int[] found = indexesOf(indices);
        if (found != null) {
            for (int i = 0; i < found.length; i++) {
                items[found[i]].reset();
                addItem(items[found[i]]);
                changed = true;
            }
        }
        // The group id is turned into text because records keep every field as a string.
        selectedValue = lookupValue(selectionText, "" + groupId);
        refresh();
    }

    /**
     * Collects each position whose item value appears in values, in the order found, skipping
     * repeats; positions are kept as strings so Vector.contains can compare them, then parsed
     * back.
     */
    private int[] indexesOf(int[] values) {
        Vector list = new Vector();
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < itemValues.length; j++) {
                String token = String.valueOf(j);
                if (itemValues[j] == values[i] && !list.contains(token)) {
                    list.addElement(token);
                    Game.sout("add index = " + token);
                }
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        int size = list.size();
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = Painter.parseInt((String)list.elementAt(i));
        }
        return result;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final int getKind() {
        return kind;
    }

    public final void moveTo(float startX, float startY, float targetX, float targetY, int durationMs) {
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.moveDuration = durationMs;
        this.moveStart = System.currentTimeMillis();
        this.moving = true;
    }

    /**
     * Returns 2 on the update that completes a move and skips the superclass update on that tick;
     * otherwise it returns whatever the superclass update returns.
     */
    public final int update() {
        if (moving) {
            long t = System.currentTimeMillis() - moveStart;
            if (t >= moveDuration) {
                curX = targetX;
                curY = targetY;
                moving = false;
                left = (int) curX;
                top = (int) curY;
                return 2;
            }
            // Linear interpolation: start 0, target 100, duration 1000 ms and 250 ms elapsed give
            // 25. A zero duration completes the move on the first update, so no division by zero
            // occurs.
            left = (int) (startX + (targetX - startX) * t / moveDuration);
            top = (int) (startY + (targetY - startY) * t / moveDuration);
        }

        int action;
        if ((action = super.update()) != 0) {
            return action;
        }
        return 0;
    }

    public final int getGroupId() {
        return groupId;
    }

    /**
     * Returns the shared vector rather than a copy. It is filled only when a record matches the
     * current key and group id, and the flag passed along is 1 when this group's kind equals the
     * viewport's active kind.
     */
    public final Vector getEntries(EntryTarget target) {
        int active = 0;
        if (Viewport.getActiveKind() == this.kind) {
            active = 1;
        }
        int[] indexes;
        if ((indexes = lookupIndexes(selectionText, "" + groupId)) != null) {
            GroupEntry.fill(target, entries, groupId, indexes, active);
        }
        return entries;
    }
    
    /**
     * An entry with the same id and name is removed before the new one is appended, so an update
     * moves that entry to the end of the vector.
     */
    public static void putEntry(int id, String name, String value){
        GroupEntry record = new GroupEntry(id, name, value);
        String recordName = record.getName();
        for(int i = 0; i < entries.size(); i++){
            GroupEntry current = (GroupEntry)entries.elementAt(i);
            String currentName = current.getName();
            if(current.getId() == id && currentName.equals(recordName)){
                Game.sout("object. получили пункт который есть, обновим его = " + value);
                entries.removeElementAt(i);
                break;
            }
        }
        entries.addElement(record);
    }
    
    /**
     * Tokens are read in order: group id, value, a count n and n selection values, then a count m
     * and m entry indexes. For tokens 7 42 2 3 5 1 9 the record is {"7", "42", "3 5", "9"}. A
     * count larger than the tokens left throws ArrayIndexOutOfBoundsException.
     */
    public static void addRecord(String recordText){
        String[] tokens = Painter.split(recordText);
        int idx = 0;

        String[] record = new String[4];
        record[0] = tokens[idx++];
        record[1] = tokens[idx++];
        final int valueCount = Painter.parseInt(tokens[idx++]);
        String groupIds = "";
        for(int i = 0; i < valueCount; i++){
            if(i > 0){
                groupIds += " ";
            }
            groupIds += tokens[idx++];
        }
        record[2] = groupIds;

        int entryCount = Painter.parseInt(tokens[idx++]);
        String pinned = "";
        for(int i = 0; i < entryCount; i++){
            if(i > 0){
                pinned += " ";
            }
            pinned += tokens[idx++];
        }
        record[3] = pinned;
        records.addElement(record);
    }
    
	/**
	 * The first record that matches both the group id and the key exactly supplies the value; no
	 * match gives 0.
	 */
	private static int lookupValue(String groupIds, String group){
		String[] record;
        int value = 0;
		for(int i = 0; i < records.size(); i++){
			record = (String[])records.elementAt(i);
			if (record[0].equals(group) && record[2].equals(groupIds)) {
				value = Painter.parseInt(record[1]);
                return value;
            }
		}
		return 0;
	}
    
    /**
     * Returns the entry indexes of the first matching record, or null when none matches, which
     * makes getEntries leave the shared vector unchanged.
     */
    private static int[] lookupIndexes(String groupIds, String group){
        String items = null;
        String[] record;
        for(int i = 0; i < records.size(); i++){
            record = (String[])records.elementAt(i);
            if (record[0].equals(group) && record[2].equals(groupIds)) {
                items = record[3];
                break;
            }
        }
        if(items != null){
            return Painter.parseInts(items, ' ');
        }
        return null;
    }
    
    public static void removeEntry(int id){
        GroupEntry.removeById(id, entries);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fx");
        entries = new Vector();
        records = new Vector();
    }

    public static void staticSuperCleaningRoutine() {
        entries = null;
        records = null;
    }
}
