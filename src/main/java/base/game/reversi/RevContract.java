/*
 * Holds the Reversi table options as a bit set, where OP_LARGE picks the 10x10 board and OP_ANTI
 * reverses the win rule; the state machine reads both when it starts.
 */
package base.game.reversi;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class RevContract
        extends Contract
{
    public static final int OP_LARGE = 1;
    public static final int OP_ANTI = 2;

    @StreamBindingAnnotation (streamType = TypeBinding.UBYTE)
    public int flags;

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(final int flags)
    {
        this.flags = flags;
    }

    public boolean isLarge()
    {
        return (flags & OP_LARGE) != 0;
    }

    public boolean isAnti()
    {
        return (flags & OP_ANTI) != 0;
    }

    @Override
    public boolean isValid()
    {
        // Every flag combination is accepted, including zero, which gives the standard 8x8 game.
        return true;
    }
}
