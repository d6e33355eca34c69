/*
 * Defines menu rows whose behaviour comes from a static table keyed by entry id. Each table row
 * packs a label text index with type bits, plus the next menu and up to three command bytes. A
 * constructed entry caches its type bits and command bytes. When isReady runs, it builds its label
 * through getDisplayValue and getLabelChars, then paints it with an optional bonus icon or stat
 * progress bar. On a select key, onKeyRouted turns the packed next-menu byte into a result code,
 * changes shared game state per id, queues command bytes and marks the key consumed with
 * 0x1000000.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;

/**
 * Registered as control type 4; controlIndex holds the table id and itemIndex the row's position
 * within its list. Several methods cast parent to ItemListMenu, so an entry must sit inside one.
 */
public final class MenuEntry extends Control {

    /**
     * Rows are found by a linear search on column one, so their order does not matter, but ids
     * must be unique: a duplicate would be shadowed by the earlier row. Column three stores the
     * next menu plus one, so -1 becomes 0, meaning no navigation, and 0x9D becomes 0x9E, whose
     * 0x80 bit onKeyRouted treats specially. Only rows with type bit 0x10000000 (ids 49 to 51)
     * draw a progress bar.
     */
    public static final int[][] itemTable = {
        // ID, TEXT ID | TYPE FLAGS, (NEXT MENU + 1) << 24 | MENU PARAM << 16 | COMMAND BYTES
        { 1, makeFlags(174, 0x40000000), menuParams(0x07, 0x00, 0x00, 0x00)},
        { 2, makeFlags(181, 0x40000000), menuParams(0x09, 0x00, 0x00, 0x00)},
        { 3, makeFlags(158, 0x40000000), menuParams(0x0A, 0x00, 0x00, 0x00)},
        { 4, makeFlags(327, 0x40000000), menuParams(0x05, 0x00, 0x00, 0x00)},
        { 5, makeFlags(21, 0x40000000), menuParams(0x0C, 0x00, 0x00, 0x00)},
        { 6, makeFlags(300, 0x40000000), menuParams(0x9D, 0x00, 0x00, 0x00)},
        { 7, makeFlags(156, 0x40000000), menuParams(0x2A, 0x09, 0x00, 0x00)},
        { 8, makeFlags(16, 0x40000000), menuParams(0x12, 0x00, 0x00, 0x00)},
        { 9, makeFlags(160, 0x40000000), menuParams(0x1B, 0x00, 0x00, 0x00)},
        {10, makeFlags(161, 0x40000000), menuParams(0x1B, 0x00, 0x00, 0x00)},
        {11, makeFlags(39, 0x40000000), menuParams(0x1B, 0x02, 0x00, 0x00)},
        {12, makeFlags(187, 0x40000000), menuParams(0x1C, 0x00, 0x00, 0x00)},
        {13, makeFlags(20, 0x20000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {14, makeFlags(222, 0x20000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {15, makeFlags(128, 0x20000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {16, makeFlags(292, 0x40000000), menuParams(0x06, 0x00, 0x00, 0x00)},
        {17, makeFlags(166, 0x40000000), menuParams(0x93, 0x00, 0x00, 0x00)},
        {18, makeFlags(55, 0x40000000), menuParams(0x13, 0x00, 0x00, 0x00)},
        {19, makeFlags(163, 0x40000000), menuParams(0x14, 0x00, 0x00, 0x00)},
        {20, makeFlags(164, 0x40000000), menuParams(0x15, 0x00, 0x00, 0x00)},
        {21, makeFlags(23, 0x40000000), menuParams(0x17, 0x00, 0x00, 0x00)},
        {22, makeFlags(120, 0x40000000), menuParams(0x16, 0x00, 0x00, 0x00)},
        {23, makeFlags(188, 0x40000000), menuParams(0x18, 0x00, 0x00, 0x00)},
        {24, makeFlags(155, 0x40000000), menuParams(0x19, 0x00, 0x00, 0x00)},
        {25, makeFlags(180, 0x40000000), menuParams(0x1A, 0x00, 0x00, 0x00)},
        {29, makeFlags(48, 0x40000000), menuParams(0x22, 0x00, 0x00, 0x00)},
        {31, makeFlags(309, 0x40000000), menuParams(0x2C, 0x00, 0x00, 0x00)},
        {32, makeFlags(308, 0x40000000), menuParams(-1, 0x0C, 0x00, 0x00)},
        {33, makeFlags(305, 0x40000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {34, makeFlags(173, 0x40000000), menuParams(0x0B, 0x00, 0x00, 0x00)},
        {35, makeFlags(182, 0x40000000), menuParams(0x1D, 0x00, 0x00, 0x00)},
        {36, makeFlags(124, 0x40000000), menuParams(0x1E, 0x00, 0x00, 0x00)},
        {40, makeFlags(293, 0x40000000), menuParams(0x04, 0x00, 0x00, 0x00)},
        {45, makeFlags(0, 0x40000000), menuParams(0x07, 0x00, 0x00, 0x00)},
        {46, makeFlags(175, 0x40000000), menuParams(-1, 0x1A, 0x00, 0x00)},
        {47, makeFlags(176, 0x40000000), menuParams(-1, 0x1A, 0x00, 0x00)},
        {48, makeFlags(303, 0x40000000), menuParams(0x07, 0x00, 0x00, 0x00)},
        {49, makeFlags(123, 0x10000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {50, makeFlags(121, 0x10000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {51, makeFlags(122, 0x10000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {52, makeFlags(186, 0x40000000), menuParams(0x07, 0x00, 0x00, 0x00)},
        {53, makeFlags(48, 0x40000000), menuParams(-1, 0x1A, 0x00, 0x00)},
        {63, makeFlags(224, 0x40000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {54, makeFlags(0, 0x40000000), menuParams(0x07, 0x00, 0x00, 0x00)},
        {55, makeFlags(249, 0x40000000), menuParams(0x33, 0x00, 0x00, 0x00)},
        {56, makeFlags(22, 0x40000000), menuParams(-1, 0x02, 0x00, 0x00)},
        {57, makeFlags(5, 0x40000000), menuParams(0x2F, 0x00, 0x00, 0x00)},
        {58, makeFlags(189, 0x40000000), menuParams(0x95, 0x00, 0x00, 0x00)},
        {59, makeFlags(202, 0x40000000), menuParams(-1, 0x06, 0x02, 0x00)},
        {62, makeFlags(202, 0x40000000), menuParams(0xA0, 0x00, 0x00, 0x00)},
        {60, makeFlags(209, 0x40000000), menuParams(-1, 0x06, 0x02, 0x00)},
        {61, makeFlags(200, 0x40000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {64, makeFlags(57, 0x40000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {65, makeFlags(134, 0x40000000), menuParams(0x25, 0x00, 0x00, 0x00)},
        {75, makeFlags(134, 0x40000000), menuParams(0x2B, 0x00, 0x00, 0x00)},
        {66, makeFlags(306, 0x40000000), menuParams(0x28, 0x00, 0x00, 0x00)},
        {67, makeFlags(348, 0x40000000), menuParams(0x02, 0x00, 0x00, 0x00)},
        {68, makeFlags(331, 0x40000000), menuParams(0x02, 0x00, 0x00, 0x00)},
        {70, makeFlags(48, 0x40000000), menuParams(0x2A, 0x00, 0x00, 0x00)},
        {71, makeFlags(233, 0x40000000), menuParams(0x2B, 0x00, 0x00, 0x00)},
        {72, makeFlags(233, 0x40000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {69, makeFlags(156, 0x40000000), menuParams(0x29, 0x0A, 0x00, 0x00)},
        {73, makeFlags(355, 0x40000000), menuParams(0x91, 0x00, 0x00, 0x00)},
        {74, makeFlags(54, 0x40000000), menuParams(-1, 0x06, 0x02, 0x00)},
        {76, makeFlags(22, 0x40000000), menuParams(0x22, 0x00, 0x00, 0x00)},
        {78, makeFlags(135, 0x40000000), menuParams(0x2E, 0x00, 0x00, 0x00)},
        {80, makeFlags(136, 0x40000000), menuParams(-1, 0x02, 0x0D, 0x00)},
        {81, makeFlags(137, 0x40000000), menuParams(-1, 0x02, 0x0E, 0x00)},
        {82, makeFlags(138, 0x40000000), menuParams(-1, 0x02, 0x0F, 0x00)},
        {83, makeFlags(139, 0x40000000), menuParams(-1, 0x02, 0x10, 0x00)},
        {84, makeFlags(141, 0x40000000), menuParams(-1, 0x02, 0x11, 0x00)},
        {85, makeFlags(142, 0x40000000), menuParams(-1, 0x02, 0x12, 0x00)},
        {79, makeFlags(143, 0x40000000), menuParams(-1, 0x02, 0x17, 0x00)},
        {86, makeFlags(144, 0x40000000), menuParams(-1, 0x00, 0x00, 0x00)},
        {87, makeFlags(140, 0x40000000), menuParams(-1, 0x02, 0x18, 0x00)},
        {88, makeFlags(146, 0x40000000), menuParams(0x99, 0x02, 0x00, 0x00)},
        {89, makeFlags(47, 0x40000000), menuParams(0x9F, 0x00, 0x00, 0x00)},
        {90, makeFlags(27, 0x40000000), menuParams(-1, 0x02, 0x19, 0x00)}
    };

    /**
     * Label layout built by layoutText; it is null until isReady runs in text layout, and again
     * after onDispose.
     */
    private TextEditor textView;
    /**
     * Position in the list. It is added to the label text index for ids 40, 53, 55, 71 and 73, and
     * used directly as a rank index for ids 64 and 72.
     */
    public int itemIndex;
    /**
     * Highlight mode copied to textView: 1 while active, 0 after deactivation.
     */
    public int mode;

    /**
     * Bits 0x70000000 of the row's flags word. They are compared to 0x10000000 for progress rows
     * and tested with 0x60000000 for rows that react to select.
     */
    private int typeFlags;
    /**
     * Bar value and scale, set only in layoutText for ids 49, 50 and 51.
     */
    private int progress;
    private int maxProgress;

    /**
     * Low 24 bits of the row params, with the next menu stripped. A nonzero value makes selection
     * queue them through CommandButton.
     */
    private int commandBytes;

    /**
     * Returns the row index, or -1 when the id is absent. Callers below index the table with the
     * result directly, so an unknown id throws ArrayIndexOutOfBoundsException.
     */
    private static int indexOf(int id) {
        for (int i = 0; i < itemTable.length; i++) {
            if ((itemTable[i][0] == id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the normalized text index in the low bits under the type bit. A negative normalized
     * code falls back to 0 so it cannot overwrite the type bits. getDisplayValue reads it back
     * with mask 0xFFFF.
     */
    private static final int makeFlags(int messageId, int baseFlags) {
        int textIndex = BitmapFont.normalizeCode(messageId);
        if (textIndex < 0) {
            textIndex = 0;
        }
        return (baseFlags | textIndex);
    }

    /**
     * Packs next + 1 into bits 24-31, the first command into 16-23, and the second and third into
     * 8-15 and 0-7. For example, entry 7's (0x2A, 0x09, 0, 0) gives 0x2B090000. Each command must
     * fit in a byte or it spills into the next field.
     */
    private static final int menuParams(int nextMenuID, int firstCommand, int secondCommand, int thirdCommand) {
        int params = 0;
        params = (params | ((nextMenuID+1) << 24));
        params = (params | (firstCommand << 16));
        int lowCommands = (secondCommand<<8|thirdCommand);
        params = (params | lowCommands);
        return params;
    }

    /**
     * Returns the stored next menu plus one, or 0 for none. The mask is needed because >> is
     * arithmetic and stored values of 0x80 or more set the sign bit: 0x9E000000 >> 24 is -98 until
     * masked back to 0x9E.
     */
    private static final int getNextMenuId(int menuId) {
        int itemTableRow = indexOf(menuId);
        int params = itemTable[itemTableRow][2];
        params = ((params >> 24) & 0xFF);
        return params;
    }

    /**
     * Keeps only the command bytes: entry 7 gives 0x090000 and entry 59 gives 0x060200.
     */
    private static final int getCommandBytes(int menuId) {
        int itemTableRow = indexOf(menuId);
        return (itemTable[itemTableRow][2] & 0x00FFFFFF);
    }
    
    /**
     * Only the three type bits survive; the text index and the sign bit are dropped.
     */
    private static final int getTypeFlags(int menuID) {
        int itemTableRow = indexOf(menuID);
        return (itemTable[itemTableRow][1] & 0x70000000);
    }

    /**
     * Chooses the text index for a row's label. Ids 64 and 72 pass the list position through,
     * because getLabelChars builds those labels from score lists. Id 73 uses 315 + itemIndex
     * unless serviceId is 327: with itemIndex 3 that gives 318. Ids 55, 53, 71 and 40 step through
     * consecutive texts from the stored index.
     */
    private static final int getDisplayValue(int menuID, int itemIndex) {
        if (menuID == 64 || menuID == 72) {
            return itemIndex;
        }
        int itemTableRow = indexOf(menuID);
        int value = (itemTable[itemTableRow][1] & 0x0000FFFF);
        if (menuID == 73) {
            if (WSC20093D.serviceId == 327) {
                return value + itemIndex;
            }
            return 315 + itemIndex;
        }
        if (menuID == 55 ||
            menuID == 53 ||
            menuID == 71 ||
            menuID == 40) {
            value = value + itemIndex;
        }
        return (value);
    }

    /**
     * Builds label characters from the display value. Leaderboard ids are handled first; after
     * that, index is a text index that may be swapped for an alternative text or formatted with
     * one int argument.
     */
    private static char[] getLabelChars(int menuID, int index) {
        String string;
        int[] args = new int[1];

        if (menuID == 64) {
            // Name and score of the player at this rank, joined by a space.
            string = new StringBuffer().append(new String(Avatars.getPlayerName(HighScores.getRankId(index)))).append(" ").append(Integer.toString(HighScores.getRankScore(index))).toString();
            return string.toCharArray();
        }
        if (menuID == 72) {
            Stats leaderboard = HighScores.currentPlayer;
            // Position, name and score from the currently selected player's lists; index must be
            // below the length of those arrays.
            string = new String(new StringBuffer().append(Integer.toString(leaderboard.entryPositions[index])).append(" ").append(leaderboard.entryNames[index]).append(" ").append(Integer.toString(leaderboard.entryScores[index])).toString());
            return string.toCharArray();
        }
        if (index == 301) {
            args[0] = 0x12C;
            return BitmapFont.formatWithInts(index, args);
        }

        if (index == 327) {
            // The service id itself becomes the text index.
            index = WSC20093D.serviceId;
        } else if (index == 331) {
            return HighScores.savedName;
        } else if (index == 306) {
            args[0] = WSC20093D.serviceId;
            return BitmapFont.formatWithInts(index, args);
        } else if (index == 346) {
            if (HighScores.nameEntered) {
                index = 347;
            }
        } else if (index == 156) {
        } else if (index == 51) {
            // Text 51 switches to 332 once any nonzero service id is set.
            if (WSC20093D.serviceId != 0) {
                index = 332;
            }
        } else if (index == 20) {
            // The argument is 0x12 while the option is set and 0x13 otherwise, so rebuilding the
            // label after a toggle changes the text.
            args[0] = 0x13;
            if (GameOptions.soundEnabled) {
                args[0] = 0x12;
            }
            return BitmapFont.formatWithInts(index, args);
        } else if (index == 222) {
            args[0] = 0x13;
            if (GameOptions.animationsOn) {
                args[0] = 0x12;
            }
            return BitmapFont.formatWithInts(index, args);
        } else if (index == 128) {
            args[0] = 0x13;
            if (GameOptions.aimAidOn) {
                args[0] = 0x12;
            }
            return BitmapFont.formatWithInts(index, args);
        } else if (index == 129) {
            if (!GameOptions.extraBallOn) {
                index = 130;
            }
        } else if (index == 153) {
            // Multi-line text: application name, version and vendor from WSC20093D, then texts
            // 153, 157 and 154, one per line.
            return new StringBuffer().append(WSC20093D.appName)
                                     .append("\n")
                                     .append(WSC20093D.appVersion)
                                     .append("\n")
                                     .append(WSC20093D.appVendor)
                                     .append("\n")
                                     .append(BitmapFont.getText(153))
                                     .append("\n")
                                     .append(BitmapFont.getText(157))
                                     .append("\n")
                                     .append(BitmapFont.getText(154))
                                     .toString().toCharArray();
        } else if (index == 172) {
            if (WSC20093D.trialMode) {
                index = 361;
            }
        } else if (index == -7) {
        } else if (index == -8) {
            // -8 becomes -9 while aim aid is on.
            if (GameOptions.aimAidOn) index = -9;
        }
        // Any index not returned above, including replaced ones, is fetched as a plain string.
        return BitmapFont.getString(index);
    }
  
    /**
     * Caches the table-derived type bits and command bytes once; id must exist in itemTable. The
     * label is not built here: isReady does that later, and h is only a starting height until the
     * text or child height replaces it.
     */
    public MenuEntry(int id, int x, int w, int h, int itemIndex) {
        this.controlType = 4;
        this.controlIndex = id;
        this.typeFlags = getTypeFlags(id);
        this.itemIndex = itemIndex;
        this.imageWidth = w;
        this.offsetX = x;
        this.offsetY = 0;
        this.imageHeight = h;
        this.keyMask = 0xC0005020;
        this.commandBytes = getCommandBytes(id);

        this.setStateFlag(0x200000, true);
        this.pendingFinish = true;

        ScrollableGroup scrollMenu;
        scrollMenu = null;
        // Ids 0x35 (53) and 0x3F (63) host a ScrollableGroup child centred on the entry. isReady
        // sizes the entry from that child under parent layout 0x20000000, and isSliding reports
        // true for exactly these ids.
        if (this.controlIndex == 0x35) {
            scrollMenu = new ScrollableGroup(1, this.imageWidth >> 1, 0, this.imageWidth, this.imageHeight, 1, false, false);
        } else {
            if (this.controlIndex == 0x3F) {
                scrollMenu = new ScrollableGroup(4, this.imageWidth >> 1, 0, this.imageWidth, this.imageHeight, 1, false, false);
                this.drawBackground = true;
                this.hasBorder = true;
            }
        }
        if (scrollMenu != null) {
            this.addChild(scrollMenu, false);
        }
    }

    /**
     * Static gate for offering a row. A negative flags word disables it whatever the id; otherwise
     * each listed id checks current game state. Ids that break out of the switch end at false, and
     * ids without a case, such as 1, are enabled. slot is read only for id 40.
     */
    public static final boolean isEnabled(int id, int listId, int slot) {
        int itemRow = indexOf(id);
        if (itemTable[itemRow][1] < 0) return false;

        switch (id) {
            case 2: return true;
            case 4:
                // Needs both a nonzero service id and an entered name.
                if (WSC20093D.serviceId != 0 && HighScores.nameEntered) {
                    return true;
                }
                break;
            case 6:
                if (WSC20093D.link != null) {
                    return true;
                }
                break;
            case 7:
                if (!WSC20093D.trialMode) {
                    return true;
                }
                break;
            case 9:
                if (GameOptions.matchSaved) {
                    return true;
                }
                break;
            case 12:
                if (!WSC20093D.trialMode) {
                    return true;
                }
                return false;
            case 13: return true;
            case 14: return true;
            case 15: return true;
            case 20: return true;
            case 32:
                if (WSC20093D.serviceId == 304) {
                    return true;
                }
                return false;
            case 33:
                if (WSC20093D.serviceId == 304) {
                    return true;
                }
                return false;
            case 40:
                // Language rows are enabled per slot.
                if (WSC20093D.isUnlocked(slot)) {
                    return true;
                }
                break;
            case 48:
                if (WSC20093D.serviceId == 304 && WSC20093D.bonusUnlocked) {
                    return true;
                }
                return false;
            case 55: return true;
            case 57:
                if (BallSet.rackType == 2) {
                    return true;
                }
                return false;
            case 62:
                // Enabled only for a shot that is visible and highlighted in rack type 2; with no
                // shot at all, the break gives false.
                if (Platform.getShot() != null) {
                    if (BallSet.rackType == 2 && !Platform.getShot().isHidden() && Platform.getShot().isHighlighted()) {
                        return true;
                    }
                    return false;
                }
                break;
            case 66:
            case 67:
                if (!HighScores.nameEntered) {
                    return true;
                }
                return false;
            case 68:
                return HighScores.nameEntered;
            case 76:
                // Requires the current player's total to beat the first pocketData value for the
                // current frameFlags, and frameFlags + 1 to stay below 12.
                if (BallSet.getCurrentPlayer().getScoreTotal() > BallSet.pocketData[BallSet.frameFlags][0] &&
                    BallSet.frameFlags+1 < 12) {
                    return true;
                }
                return false;
            case 78: return GameOptions.replayOn;
            case 79:
                if (Platform.getControl() != null && PoolMatch.state == 0) {
                    return true;
                }
                return false;
            case 80:
            case 81:
                if (Platform.flag2Child() != null) {
                    return true;
                }
                return false;
            case 82:
            case 83:
                if (Platform.getTurn() != null) {
                    return true;
                }
                return false;
            case 84:
            case 85:
                if (Platform.getShot() != null && BallSet.rackType == 2) {
                    return true;
                }
                return false;
            case 87:
                if (Platform.getControl() != null && Platform.flag2Child() != null) {
                    return true;
                }
                return false;
            case 89:
                // Needs a control, control type 0, a rack type other than 2 and no selection (-1).
                if (Platform.getControl() != null &&
                    BallSet.getCurrentControlType() == 0 &&
                    BallSet.rackType != 2 &&
                    Platform.getSelected() == -1) {
                    return true;
                }
                return false;
            default:
                return true;
        }
        return false;
    }

    /**
     * Per-instance check that gates selection and the active marker. A language row is unavailable
     * for the language already saved, and a challenge row while its progress level is -2.
     */
    public final boolean isAvailable() {
        switch (controlIndex) {
            case 40:
                if (GameOptions.savedLanguage != itemIndex) {
                    return true;
                }
                return false;
            case 53:
                if (HighScores.getProgressLevel(itemIndex) != -2) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * Rebuilds the label and height from current game state. It is called from isReady and
     * therefore again after each option toggle, and it creates a new TextEditor every call.
     */
    private void layoutText() {
        int labelIndex;

        labelIndex = MenuEntry.getDisplayValue(this.controlIndex, this.itemIndex);
        char[] textChars = MenuEntry.getLabelChars(this.controlIndex, labelIndex);

        int textWidth = this.imageWidth;
        int textX = this.imageWidth >> 1;
        int anchorFlags = Graphics.HCENTER;
        // Progress rows are left aligned at x 0; others are centred on half the width.
        if (this.typeFlags == 0x10000000) {
            textX = 0;
            anchorFlags = Graphics.LEFT;
        }
        
        // Id 55 keeps 10 pixels free on the right, where paintContent draws the bonus icon.
        if (this.controlIndex == 55) {
            this.requestImages(0x40000, false);
            textWidth = textWidth - 10;
        }

        this.textView = new TextEditor(textX, 0, textWidth, 0, anchorFlags | Graphics.TOP, false, false);
        this.textView.setText(textChars);
        this.textView.advanceLayout();
        this.textView.mode = this.mode;

        // The leaderboard row matching findRankIndex(0x1f) is drawn highlighted even when
        // inactive.
        if (this.controlIndex == 64 && this.itemIndex == HighScores.findRankIndex(0x1f)) {
            this.setMode(1);
        }

        // Height follows the wrapped text; progress rows add 5 pixels for the bar painted under
        // it.
        this.imageHeight = this.textView.computeHeight();

        if (this.typeFlags == 0x10000000) {
            this.imageHeight = this.imageHeight + 5;
        }

        this.textView.pendingRefresh = true;

        // progress bar entries show a player stat out of 100
        if (this.typeFlags == 0x10000000) {
            // Id 49 reads stat 2, id 50 stat 0 and id 51 stat 1.
            if (this.controlIndex == 49) {
                this.progress = PlayerStats.statLevels[2];
                this.maxProgress = 100;
            } else if (this.controlIndex == 50) {
                this.progress = PlayerStats.statLevels[0];
                this.maxProgress = 100;
            } else if (this.controlIndex == 51) {
                this.progress = PlayerStats.statLevels[1];
                this.maxProgress = 100;
            }
        }
    }

    public final int getItemHeight() {
        return this.imageHeight;
    }

    /**
     * Keeps the entry and its text view in the same mode; textView may still be null before
     * layoutText.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        if (this.textView != null) {
            this.textView.mode = mode;
        }
    }

    public final int measureSelf() {
        return 0;
    }

    /**
     * Drops the highlight and clears the secondary index to -1.
     */
    public final void onDeactivate() {
        this.setMode(0);
        this.setSecondaryIndex(-1);
    }

    /**
     * Highlights the entry, but sets secondary index 3 only when the parent list is interactive
     * and the entry is available. An unavailable language or locked challenge is therefore
     * highlighted without that marker.
     */
    public final void onActivate() {
        this.setMode(1);
        if (((ItemListMenu)this.parent).isInteractive() && this.isAvailable()) {
            this.setSecondaryIndex(3);
        }
    }

    /**
     * Showing the challenge row (0x35) also makes its challenge current and lays out
     * PoolGame.balls with layout 2.
     */
    public final void onShowing() {
        if (this.textView != null) {
            this.textView.show(true);
        }

        if (this.controlIndex == 0x35) {
            Platform.setCurrent(Platform.newChallenge(itemIndex));
            BallSet.setupLayout(PoolGame.balls, 2);
        }

        // Flag 0x2000 and scheduleLayout request a new layout each time the entry is shown.
        this.setStateFlag(0x2000, true);
        this.scheduleLayout();
    }

    public final void onHiding() {
    }

    public final void onFocus(boolean focused) {
        // The focus argument is ignored; the flags are set the same way either way.
        this.layoutFlags = 0x29;
    }

    public final void onRelease() {
        // Only under the 0x20000000 parent layout does the child group get released.
        if (((ItemListMenu)this.parent).layoutType == 0x20000000) {
            if(this.firstChild != null) {
                this.firstChild.releaseChildren();
            }
        }
    }

    /**
     * Prepares the entry and always reports ready. Under parent layout 0x20000000 it widens the
     * key mask and copies its first child's height, so that child must exist (ids 53 and 63).
     * Otherwise it rebuilds the text label.
     */
    public final boolean isReady() {
        if (((ItemListMenu)this.parent).layoutType == 0x20000000) {
            this.keyMask |= 0x20050050;
            this.imageHeight = this.firstChild.imageHeight;
        } else {
            this.layoutText();
        }
        return true;
    }

    /**
     * Disposes the text view and nulls it, then disposes the child group if there is one.
     */
    public final void onDispose() {
        if (this.textView != null) {
            this.textView.dispose();
            this.textView = null;
        }
        if(this.firstChild != null) {
            this.firstChild.dispose();
        }
    }

    /**
     * Returns a packed key result. It is 0 when the entry is inactive or the key lies outside
     * keyMask. Otherwise bit 0x1000000 marks the key consumed, and it is combined with flag bits
     * such as 0x20000000, 0x10000000, 0x02000000 and 0x00400000 and a menu number in the low byte.
     */
    public final int onKeyRouted(int routeCode, int step, boolean repeat) {
        int menuID = 0;
        if(!this.active) {
        } else {
            if (!this.hasKeyBit(routeCode)) {
            } else {
                // From here routeCode is the mapped code: 14 and 12 select, and 16 and 18 move the
                // selection.
                routeCode = this.mapKey(routeCode);
                // Only rows with type bit 0x40000000 or 0x20000000 react to select, only when
                // available, and never on auto-repeat, so holding the key cannot fire twice.
                if ((this.typeFlags & 0x60000000) != 0 &&
                    (routeCode == 14 || routeCode == 12) &&
                    this.isAvailable() &&
                    !repeat) {
                    menuID = getNextMenuId(this.controlIndex);

                    // A value with bit 0x80 becomes 0x20400000 plus its low seven bits: entry 6
                    // stores 0x9E and yields 0x2040001E. Any other nonzero value gets 0x30000000:
                    // entry 1 stores 8 and yields 0x30000008.
                    if ((menuID & 0x80) != 0) {
                        menuID &= 0xFFFFFF7F;
                        menuID |= 0x20400000;
                    } else {
                        if (menuID != 0) {
                            menuID = menuID | 0x30000000;
                        }
                    }

                    // Per-id side effects; several cases replace menuID outright, discarding the
                    // table value.
                    switch (this.controlIndex) {
                    case 1:
                    case 48:
                        BallSet.rackType = 1;
                        BallSet.gameMode = 3;
                        BallSet.createPlayers(2);
                        break;
                    case 9:
                    case 10:
                        BallSet.rackType = 0;
                        BallSet.gameMode = 3;
                        Platform.setCurrent(Platform.newChooseMode());
                        // Id 9 resumes the saved game. Id 10 starts fresh, except that with a
                        // saved match present it only sets 0x21400013 and skips the reset.
                        if(this.controlIndex == 9) {
                            PoolMatch.resumeSavedGame();
                        } else {
                            if (GameOptions.matchSaved) {
                                menuID = 0x21400013;
                                break;
                            }
                            PlayerStats.resetState();
                            Tournament.shuffleSeeds();
                        }
                        break;
                    case 13:
                        GameOptions.soundEnabled = !GameOptions.soundEnabled;

                        // Turning sound on plays music under parent 4 and sound 1 elsewhere.
                        if (GameOptions.soundEnabled) {
                            if (this.parent.controlIndex == 4) {
                                SoundManager.playMusic();
                            } else {
                               SoundManager.playSound(1);
                            }
                        } else {
                            SoundManager.muteAll();
                        }
                        // isReady reruns layoutText so the label shows the new setting, show
                        // redraws it, and commit stores the options.
                        this.isReady();
                        this.show(true);
                        Achievements.commit();
                        break;
                    case 14:
                        GameOptions.animationsOn = !GameOptions.animationsOn;
                        this.isReady();
                        this.show(true);
                        Achievements.commit();
                        break;
                    case 15:
                        GameOptions.aimAidOn = !GameOptions.aimAidOn;
                        this.isReady();
                        this.show(true);
                        Achievements.commit();
                        break;
                    case 40:
                        // savedLanguage -1 means nothing has been stored yet: texts reload, the
                        // choice is saved and the low byte is forced to 5. For entry 40, whose
                        // table next is 0x04, menuID is already 0x30000005, so the result does not
                        // change.
                        if (GameOptions.savedLanguage == -1) {
                            BitmapFont.resetLoad();
                            WSC20093D.language = this.itemIndex;
                            GameOptions.savedLanguage = WSC20093D.language;
                            Achievements.commit();
                            menuID &= 0xFFFFFF00;
                            menuID |= 5;
                        } else if (this.itemIndex != GameOptions.savedLanguage) {
                            WSC20093D.language = this.itemIndex;
                            this.parent.parent.setStateFlag(32768, true);
                            menuID = 0x20400001;
                        }
                        break;
                    case 46:
                        BallSet.setControlType(1, 1);
                        Platform.setCurrent(Platform.newRandomPair());
                        menuID = 0x21000000;
                        break;
                    case 47:
                        BallSet.setControlType(1, 0);
                        Platform.setCurrent(Platform.newRandomPair());
                        menuID = 0x21000000;
                        break;
                    case 53:
                        if (HighScores.getProgressLevel(this.itemIndex) == -2) {
                            // A locked challenge still consumes the key but leads nowhere.
                            return 0x1000000;
                        }
                        BallSet.createPlayers(1);
                        BallSet.rackType = 2;
                        BallSet.gameMode = 3;
                        SoundManager.stop(0);
                        Platform.setCurrent(Platform.newChallenge(this.itemIndex));
                        menuID = 0x21000000;
                        break;
                    case 56:
                        menuID = 0x21000000;
                        break;
                    case 58:
                        Control item = null;
                        // Looks up control (5, 17) first, then (5, 36). If neither exists, item is
                        // null and setStateFlag throws.
                        item = Game.currentScreen().findControl(5, 17);
                        if(item == null) {
                            item = Game.currentScreen().findControl(5, 36);
                        }
                        item.setStateFlag(0x100, true);
                        break;
                    case 59:
                    case 74:
                        // Entries 59 and 74 store next -1 and commands 0x06, 0x02, so menuID goes
                        // from 0 to 0x21000000, becomes 0x23000000 with the command bit, and stays
                        // 0x23000000 after 0x1000000.
                        menuID = menuID | 0x21000000;
                        break;
                    case 62:
                    case 89:
                        item = Game.currentScreen().findControl(5, 17);
                        item.setStateFlag(0x100, true);
                        break;
                    case 60:
                    case 61:
                        // Flips the side between 0 and 1.
                        Platform.setStateValue(Platform.getSide()^0x01);
                        menuID = menuID | 0x21000000;
                        break;
                    case 67:
                        WSC20093D.serviceId = 0;
                        break;
                    case 71:
                        // Rows of list 71 map to player itemIndex + 1, since entry 75 uses player
                        // 0. An empty list redirects to 0x2040001B, the same code a stored 0x9B
                        // would give.
                        HighScores.selectPlayer(this.itemIndex+1, false);
                        if (HighScores.currentPlayer.entryCount <= 0) {
                            menuID = 0x2040001B;
                            break;
                        }
                        break;
                    case 73:
                        // Offset counted from the list end: itemCount 5 and itemIndex 1 give 4.
                        WSC20093D.pendingOffset = ((ItemListMenu)this.parent).itemCount-this.itemIndex;
                        break;
                    case 75:
                        HighScores.selectPlayer(0, false);
                        if (HighScores.currentPlayer.entryCount <= 0) {
                            menuID = 0x2040001B;
                            break;
                        }
                        break;
                    default: break;
                    }

                    // Command bytes are queued after the side effects, and 0x22000000 is added to
                    // whatever menuID the switch left.
                    if (this.commandBytes != 0) {
                        menuID |= 0x22000000;
                        CommandButton.queueCommands(this.commandBytes);
                    }
                } else {
                    // Other keys: 16 and 18 move the parent's selection, again ignoring repeats.
                    if ((routeCode == 16 || routeCode == 18) &&
                        !repeat) {
                        if (routeCode == 16) {
                            ((ItemListMenu)this.parent).selectPrevious();
                        } else {
                            ((ItemListMenu)this.parent).selectNext();
                        }
                    }
                }
                // Any key that passed keyMask is reported consumed, even when nothing else
                // happened.
                menuID |= 0x1000000;
            }
        }
        return menuID;
    }

    public final int transformResult(int result) {
        return result;
    }

    public final void onAdvance(int timeStep) {
    }

    /**
     * Draws a debug outline when debug bit 0x40 is set, then the label, then any icon or bar.
     */
    public final void paintContent(Graphics graphics, int x, int y, boolean forceRedraw) {
        if ((Game.debugFlags & 0x40) != 0) {
            TableOutline.drawBorder(graphics, this.screenX, this.screenY, this.imageWidth, this.imageHeight, 0xFF2020);
        }
        if (this.textView != null) {
            this.textView.paint(graphics, x, y, this.imageWidth, this.imageHeight, forceRedraw | this.redrawPending);
        }
        // Id 0x37 (55) draws image 0x12 at its right edge, vertically centred, when its bonus is
        // awarded. Exceptions while drawing are swallowed so the rest of the row still paints.
        if (this.controlIndex == 0x37) {
            try {
                if (Bonus.isAwarded(this.itemIndex)) {
                    graphics.drawImage(Control.images[0x12], this.screenX + this.drawWidth, this.screenY + (this.drawHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
                }
            } catch (Exception exception) {
            }
        }
        if (this.typeFlags == 0x10000000) {
            graphics.setColor(0x9B2A2A);
            
            int progWidth;
            int fillWidth;

            progWidth = this.imageWidth;
            // The fill scales width minus 2 by progress: width 100 and progress 50 give 98 * 50 /
            // 100 = 49. This needs textView and a nonzero maxProgress, both set by layoutText for
            // the progress rows 49 to 51.
            fillWidth = (-2+progWidth) * this.progress / maxProgress;
            graphics.fillRect(this.screenX, y+this.textView.computeHeight(), progWidth, 5);

            graphics.setColor(0x0C6352);
            // Inner fill is inset by 1 pixel and is 3 high inside the 5-pixel frame.
            graphics.fillRect(1+this.screenX, y+this.textView.computeHeight()+1, fillWidth, 3);
        }
    }

    public final boolean onPointerDragged(int x, int y) {
        // Dragging over an inactive entry activates it; the method returns false in every case.
        if (!this.active) {
            this.setActive(true);
        }
        return false;
    }

    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        return false;
    }

    public final boolean isSliding() {
        // True only for ids 53 and 63, the two that own a ScrollableGroup child.
        if (this.controlIndex != 53 && this.controlIndex != 63) {
            return false;
        }
        return true;
    }
}
