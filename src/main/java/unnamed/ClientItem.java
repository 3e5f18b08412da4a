package unnamed;

import javax.microedition.lcdui.Image;

public final class ClientItem
{
  public long itemId;
  public int itemType;
  public String itemName;
  public byte quality;
  public byte itemLevel;
  public short price;
  public int count;
  public int durability;
  public int maxDurability;
  public byte slotIndex;
  public int value;
  public String description;
  public short[][] attributes;
  public boolean bound;
  public boolean tradable;
  public byte category;
  public short iconIndex;
  public int color;
  public Image icon;
  public int animFrame;
  public short width;
  public short height;
  public byte layer;
  public boolean visible;
  public short[] extra;
  public short reqLevel;
  public byte reqClass;
  public byte gender;
  public byte rarity;
  public byte stackSize;
  public short sellPrice;
  public short buyPrice;
  public short weight;
  public byte grade;
  public short sortOrder;
  public boolean equipped;
  public boolean selected;

  public final String toString()
  {
    return "Client_Item: " + itemType + "," + itemLevel + "," + price;
  }

  private void copyFrom(ClientItem itemCopy)
  {
    if (itemCopy != null) {
      itemId = itemCopy.itemId;
      itemType = itemCopy.itemType;

      itemName = itemCopy.itemName;
      quality = itemCopy.quality;
      itemLevel = itemCopy.itemLevel;
      price = itemCopy.price;
      count = itemCopy.count;
      durability = itemCopy.durability;
      maxDurability = itemCopy.maxDurability;
      slotIndex = itemCopy.slotIndex;
      value = itemCopy.value;
      description = itemCopy.description;

      if (itemCopy.attributes != null) {
        attributes = new short[itemCopy.attributes.length][];
        for (int i = 0; i < itemCopy.attributes.length; i++) {
          if (itemCopy.attributes[i] != null) {
            attributes[i] = new short[itemCopy.attributes[i]
              .length];
            for (int j = 0; j < itemCopy.attributes[i].length; j++) {
              attributes[i][j] = itemCopy.attributes[i][j];
            }
          }
        }
      }
      bound = itemCopy.bound;
      tradable = itemCopy.tradable;
      category = itemCopy.category;

      iconIndex = itemCopy.iconIndex;
      color = itemCopy.color;
      icon = itemCopy.icon;
      width = itemCopy.width;
      height = itemCopy.height;
      layer = itemCopy.layer;
      visible = itemCopy.visible;
      if (itemCopy.extra != null) {
        extra = new short[itemCopy.extra.length];
        for (int i = 0; i < itemCopy.extra.length; i++) {
          extra[i] = itemCopy.extra[i];
        }
      }
      reqLevel = itemCopy.reqLevel;
      reqClass = itemCopy.reqClass;
      gender = itemCopy.gender;
      rarity = itemCopy.rarity;
      stackSize = itemCopy.stackSize;
      sellPrice = itemCopy.sellPrice;
      buyPrice = itemCopy.buyPrice;
      weight = itemCopy.weight;
      grade = itemCopy.grade;
      sortOrder = itemCopy.sortOrder;
      equipped = itemCopy.equipped;
      selected = itemCopy.selected;
      animFrame = itemCopy.animFrame;
      manaCost = itemCopy.manaCost;
      requiredValue = itemCopy.requiredValue;
      cooldown = itemCopy.cooldown;
    }
  }

  public final ClientItem copy() {
    ClientItem item = new ClientItem();
    item.copyFrom(this);
    return item;
  }

    // Skill items (level 3): the mana they use, the attribute 5 they need, and their cooldown.
    public short manaCost;
    public short requiredValue;
    public short cooldown;
}
