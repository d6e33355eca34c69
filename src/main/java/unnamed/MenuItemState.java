/*
 * Node in a chain of states linked by parent and child, each holding a kind byte, a flag word,
 * four int slots, a priority byte, a pending-flag word and, for kind 1, a Vector4Float.
 * findWithFlag, hasFlag, getValueFor and setValueFor start at this node and walk up through
 * parents until one has the flag. setParent links both directions, and clearChild undoes it.
 * markHighlighted, markHidden and markFinal each set one status bit and clear the pending flags,
 * and resolve reads those bits to pick a node.
 */
package unnamed;

public final class MenuItemState
{
    private byte kind;
    
    public int flags;
    
    private int[] values;
    
    private int pendingFlags;
    
    public byte priority;
    
    private Vector4Float data;
    
    public MenuItemState child;
    
    private MenuItemState parent;
    
    /**
     * The values array has four slots, but only slots 0 to 2 are written by reset. Kind 1 gets its
     * data object at once, while reset and setData create one on demand for any kind.
     */
    public MenuItemState(int kind) 
    {
        this.values = new int[4];

        this.kind = 0;
        flags = 0;
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
        priority = 0;
        pendingFlags = 0;

        this.kind = (byte)kind;

        if (this.kind == 1)
            data = new Vector4Float();
    }

    /**
     * Pending flags are cleared. A null src keeps any existing data, and a non-null one is copied,
     * not stored.
     */
    public final void reset(int type, int flags, int v0, int v1, int v2, int priority, Vector4Float src) 
    {
        kind = (byte)type;
        this.flags = flags;
        values[0] = v0;
        values[1] = v1;
        values[2] = v2;
        this.priority = (byte)priority;
        pendingFlags = 0;

        if (src != null) 
        {
            if (data == null)
                data = new Vector4Float();
            
            data.copyFrom(src);
        }
    }

    /**
     * Also makes the new parent's child point here, so a parent tracks only its latest child.
     */
    public final void setParent(MenuItemState parent)
    {
        this.parent = parent;
        
        if (this.parent != null)
            this.parent.child = this;
    }

    public final MenuItemState findWithFlag(int flag) 
    {
        if ((flags & flag) != 0)
            return this;
        
        if (parent != null)
            return parent.findWithFlag(flag);
        
        return null;
    }

    /**
     * A final node returns its child, which may be null. A highlighted node that is not hidden
     * defers to its parent's resolve, or returns itself at the root; any other node returns
     * itself. Example: a highlighted node under a plain parent resolves to that parent.
     */
    public final MenuItemState resolve() 
    {
        if ((flags & 4194304) == 0 && (flags & 8388608) != 0
                || (flags & 16777216) != 0)
        {if ((flags & 16777216) != 0)
            return child;
        
        if (parent != null) 
        {
            return parent.resolve();
        }
        
        return this;}
        
        return this;
    }

    public final int getValue(int index) 
    {
        return values[index];
    }

    public final Vector4Float getData() 
    {
        // getData returns null for any kind other than 1, even when setData or reset stored data.
        if (kind == 1)
            return data;
        return null;
    }

    public final int getValueFor(int flag, int index)
    {
        if ((flags & flag) != 0)
            return values[index];
        
        if (parent != null) 
            return parent.getValueFor(flag, index);
        
        // -1 means no node up the chain carries the flag.
        return -1;
    }

    /**
     * Treats slot 2 as a fraction of 256, truncated: 128 gives 50, and 255 gives 99.
     */
    public final int getPercent()
    {
        return (int)(values[2] / 256.0F * 100.0F);
    }

    public final int getFirstValue()
    {
        return values[0];
    }

    /**
     * With slots 3 and 7, an argument of 3 returns 7, while 7 or any other value returns 3.
     */
    public final int getOtherValue(int value)
    {
        int first;

        if ((first = getValue(0)) == value)
            return getValue(1);
        return first;
    }

    public final int getSecondValue()
    {
        return values[1];
    }

    public final MenuItemState getRoot()
    {
        if (parent != null)
            return parent.getRoot();
        
        return this;
    }

    public final void addFlags(int flags) 
    {
        this.flags |= flags;
    }

    public final void removeFlags(int flags) 
    {
        this.flags &= ~flags;
    }

    public final void setValue(int index, int value) 
    {
        values[index] = value;
    }

    /**
     * Writes into the nearest node up the chain that has the flag; if none has it, nothing
     * changes.
     */
    public final void setValueFor(int flag, int index, int value) 
    {
        if ((flags & flag) != 0) 
        {
            values[index] = value;
            
            return;
        }

        if (parent != null) 
        {
            parent.setValueFor(flag, index, value);
            
            return;
        }
    }

    public final void setPriority(int priority)
    {
        this.priority = (byte)priority;
    }

    public final void setData(Vector4Float src) 
    {
        if (src != null) 
        {
            if (data == null)
                data = new Vector4Float();
            
            data.copyFrom(src);
        }
    }

    public final void clearPending() 
    {
        pendingFlags = 0;
    }

    public final boolean hasFlag(int flag)
    {
        if ((flags & flag) != 0) 
        {
            return true;
        }
        
        if (parent != null)
            return parent.hasFlag(flag);
        
        return false;
    }

    /**
     * Checks this node only, unlike hasFlag, and every bit of the mask must be set.
     */
    public final boolean hasAllFlags(int flag) 
    {
        if ((flags & flag) == flag)
            return true;
        
        return false;
    }

    public final boolean hasPending(int flag) 
    {
        if ((pendingFlags & flag) != 0) 
        {
            return true;
        }
        
        return false;
    }

    public final void addPending(int flag) 
    {
        pendingFlags |= flag;
    }

    public final void removePending(int flag) 
    {
        pendingFlags &= ~flag;
    }

    /**
     * Same effect as addPending.
     */
    public final void markPending(int flag) 
    {
        pendingFlags |= flag;
    }

    public final void markHighlighted() 
    {
        pendingFlags = 0;
        flags |= 8388608;
    }

    public final void markHidden() 
    {
        pendingFlags = 0;
        flags |= 4194304;
    }

    public final void markFinal() 
    {
        pendingFlags = 0;
        flags |= 16777216;
    }

    public final boolean isHighlighted() 
    {
        if ((flags & 8388608) != 0)
            return true;
        
        return false;
    }

    public final boolean isHidden() 
    {
        if ((flags & 4194304) != 0)
            return true;
        
        return false;
    }

    /**
     * Clears the child's parent link before dropping this node's reference.
     */
    public final void clearChild() 
    {
        if (child != null)
            child.setParent(null);
        child = null;
    }

    public final boolean hasPendingFlag(int flag) 
    {
        if ((pendingFlags & flag) != 0)
            return true;
        
        return false;
    }

    /**
     * True when any of the low four flag bits is set on this node.
     */
    public final boolean hasAnyFlag()
    {
        if ((flags & 15) != 0)
            return true;
        
        return false;
    }
}
