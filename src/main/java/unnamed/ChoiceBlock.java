/*
 * A positioned, animatable element of type 2 that owns child items and looks its choices up in a
 * table shared by every instance. Rows enter that table through addRow. selectItems joins the
 * chosen item ids into a space-separated key, re-adds the matching children and takes value from
 * the first row matching blockId and that key. getChoices uses the same key to fetch that row's
 * number list and has MenuEntry fill the static entries vector. staticSuperCleaningRoutine nulls
 * both static vectors, so staticClinitSuperClone must run again before any static method or lookup
 * is used.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class ChoiceBlock extends Element {
  private int blockId;
  private int selection;
  private int[] itemIds;
  private Item[] items;
  private int itemCount;
  /**
   * Key compared with each row's third field; "0" is used when no ids were given.
   */
  private String selectedIds = "0";
  private float fromX;
  private float fromY;
  private float toX;
  private float toY;
  private long animStart;
  private long animDuration;
  private boolean animating;
  /**
   * Float position, set by setPosition or by the end of an animation; while an animation runs only
   * the integer x and y change.
   */
  private float posX;
  private float posY;
  private static Vector entries;
  private static Vector searchingDataSource;
  
  public ChoiceBlock(int id, String name, int blockId, int selection, float x, float y, int[] itemIds, int[] itemTypes, int[][] itemPositions) {
    this.type = 2;
    this.id = id;
    this.name = name;
    this.blockId = (blockId);
    this.selection = (selection);
    setPosition(x, y);
    this.itemIds = itemIds;
    this.itemCount = (this.itemIds.length);
    this.items = new Item[this.itemCount];
    for (int k = 0; k < this.itemCount; k++) {
      // itemTypes and itemPositions are read at the same index, so they must be at least as long
      // as itemIds.
      Item item = this.items[k] = ItemFactory.create(itemTypes[k]);
      item.setPosition(itemPositions[k][0], itemPositions[k][1]);
      item.setIndex(k);
    }
  }
  

  public final void setPosition(float x, float y)
  {
    this.posX = (x);
    this.posY = (y);
    this.x = ((int)this.posX);
    this.y = ((int)this.posY);
    this.animating = (false);
    this.moved = (false);
  }

  public final void selectItems(int[] items)
  {
    clearItems();
    this.selectedIds = "";

    for (int i = 0; i < items.length; i++) {
      if (i > 0) this.selectedIds += " ";
      this.selectedIds = (this.selectedIds + items[i]);
    }
    if (this.selectedIds.length() == 0) { this.selectedIds = "0";
    }
    // After clearItems, only children whose ids match are reset and added back.
    int[] itemIndices = findItemIndices(items);
    if (itemIndices != null) {
      for (int i = 0; i < itemIndices.length; i++) {
        this.items[itemIndices[i]].reset();
        addItem(this.items[itemIndices[i]]);
        this.changed = (true);
      }
    }
    
    // First field is compared with blockId and third with the key; the second field is parsed, or
    // 0 when no row matches.
    this.value = (findValue(this.selectedIds, String.valueOf(this.blockId)));
    updateLayout();
  }
  


  /**
   * Returns every position holding a wanted id, once each, or null if none; e.g. itemIds {5,7,5}
   * and items {5} give [0,2].
   */
  private int[] findItemIndices(int[] items)
  {
    Vector indices = new Vector();
          
    int j;
    for (int i = 0; i < items.length; i++) {
      String index; for (j = 0; j < this.itemIds.length; j++) {
        index = String.valueOf(j);
        if ((this.itemIds[j] == items[i]) && (!indices.contains(index))) {
          indices.addElement(index);
          galaxy.App.sout("add index = " + index);
        }
      }
    }
    if (indices.isEmpty())
      return null;
    int[] ret = new int[indices.size()];
    for (j = 0; j < ret.length; j++) {
      ret[j] = galaxy.Utils.parseInt((String)indices.elementAt(j));
    }
    return ret;
  }
  
  public final void setSelection(int selection)
  {
    this.selection = (selection);
  }
  
  public final int getSelection() { return this.selection; }
  
  public final void animateTo(float fromX, float fromY, float toX, float toY, int animTime)
  {
    this.fromX = (fromX);
    this.fromY = (fromY);
    this.toX = (toX);
    this.toY = (toY);
    this.animDuration = (animTime);
    this.animStart = (System.currentTimeMillis());
    this.animating = (true);
  }
  
  @Override
  public final int updateAnimation() {
    if (this.animating) {
      long time = System.currentTimeMillis() - this.animStart;
      // With a duration of 0 this branch is taken at once, so the division below never sees zero.
      if (time >= this.animDuration) {
        this.posX = (this.toX);
        this.posY = (this.toY);
        this.animating = (false);
        this.x = ((int)this.posX);
        this.y = ((int)this.posY);
        return 2;
      }
      
      // Linear in elapsed time: from 0 to 100 over 200 ms, at 50 ms x is 0 + 100*50/200 = 25.
      this.x = ((int)(this.fromX + (this.toX - this.fromX) * time / this.animDuration));
      this.y = ((int)(this.fromY + (this.toY - this.fromY) * time / this.animDuration));
    }
    // Except on the finishing frame, the superclass result is returned as is.
    int ret = super.updateAnimation();
    if (ret != 0) return ret;
    return 0;
  }
  
  public final int getBlockId() { return this.blockId; }
  
  public final Vector getChoices(Screen2 currentScreen) {
    int curItem = 0;
    // curItem becomes 1 only when the game's selected id equals this block's selection.
    if (galaxy.GameState.getSelectedId() == this.selection) {
      curItem = 1;
    }
    int[] values = findRowValues(this.selectedIds, String.valueOf(this.blockId));
    if (values != null) {
      // Entries go into the shared vector, which is returned even when no row matched.
      galaxy.MenuEntry.buildEntries(currentScreen, entries, this.blockId, values, curItem);
    }
    return entries;
  }
  
  // replaces an existing entry with the same id and key
  public static void storeEntry(int o, String key, String value)
  {
    galaxy.MenuEntry item = new galaxy.MenuEntry(o, key, value);
    String itemKey = item.getKey();
    for (int i = 0; i < entries.size(); i++) { 
      galaxy.MenuEntry gui = (galaxy.MenuEntry)entries.elementAt(i);
      String guiKey = gui.getKey();
      if ((gui.getId() == o) && (guiKey.equals(itemKey))) {
        galaxy.App.sout("object. получили пункт который есть, обновим его = " + value);
        entries.removeElementAt(i);
        break;
      }
    }
    // The new entry is always appended, so an updated entry moves to the end.
    entries.addElement(item);
  }
  
  public static void addRow(String str)
  {
    // Layout is first, second, a count n, n tokens, a count m, m tokens; e.g. "3 9 2 5 7 1 4"
    // gives {"3","9","5 7","4"}.
    String[] map = galaxy.Utils.split(str);
    
    int i = 0;
    String ids = "";
    String card_id = map[(i++)];
    String block_id = map[(i++)];
    
    String[] info = new String[4];
    info[0] = card_id;
    info[1] = block_id;
    
    int size = galaxy.Utils.parseInt(map[(i++)]);
    for (int j = 0; j < size; j++) {
      // Single spaces make this field comparable with the key built in selectItems.
      if (j > 0) ids += " ";
      ids = ids + map[(i++)];
    }
    
    info[2] = ids;
    
    ids = "";
    size = galaxy.Utils.parseInt(map[(i++)]);
    
    for (int j = 0; j < size; j++) {
      if (j > 0) ids += " ";
      ids += map[(i++)];
    }
    
    info[3] = ids;
    
    // No duplicate check: lookups use the first matching row.
    searchingDataSource.addElement(info);
  }
  
  private static int findValue(String ids, String id)
  {
    for (int i = 0; i < searchingDataSource.size(); i++) {
      String[] info = (String[])searchingDataSource.elementAt(i);
      if ((info[0].equals(id)) && (info[2].equals(ids)))
        return galaxy.Utils.parseInt(info[1]);
    }
    return 0;
  }
  
  private static int[] findRowValues(String ids, String id)
  {
    String values = null;
    for (int i = 0; i < searchingDataSource.size(); i++) {
      String[] info = (String[])searchingDataSource.elementAt(i);
      if ((info[0].equals(id)) && (info[2].equals(ids))) {
        values = info[3];
        break;
      }
    }
    if (values != null)
      return galaxy.Utils.parseIntArray(values, ' ');
    return null;
  }
  
  public static void clearEntries(int c)
  {
    galaxy.MenuEntry.clearEntries(c, entries);
  }
  
  static {
    MultiME.classLoaded("fu");
    entries = new Vector();
    searchingDataSource = new Vector();
  }

  /**
   * Repeats the static initializer, restoring empty vectors after staticSuperCleaningRoutine.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("fu");
    entries = new Vector();
    searchingDataSource = new Vector();
  }

  /**
   * Until staticClinitSuperClone runs, every method reaching entries or searchingDataSource hits a
   * null vector.
   */
  public static void staticSuperCleaningRoutine() {
    entries = null;
    searchingDataSource = null;
  }
}
