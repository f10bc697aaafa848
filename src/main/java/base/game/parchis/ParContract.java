/*
 * Holds the game's rule options as a bit set in flags, one bit per OP_ constant, sent as an
 * unsigned byte. hasOption tests bits, and isValid accepts every combination.
 */
package base.game.parchis;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class ParContract extends Contract{
  
  public static final int OP_BLOQUES_SOLO_EN_SEGUROS = 1;
  public static final int OP_BLOQUES_CUALQUIER_COLOR = 1 << 1;
  public static final int OP_NO_COMER_ON_SACAR_DE_CASA = 1 << 2;
  public static final int OP_NO_ENTRAR_META_ON_BONUS = 1 << 3;
  public static final int OP_INIT_TODOS_EN_CASA = 1 << 4;
  
  /**
   * The five option bits fit within the unsigned byte range.
   */
  @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
  public int flags = 0;

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  /**
   * Returns true if any bit of option is set, so a combined mask tests for at least one of its
   * options.
   */
  public boolean hasOption(int option) {
    return (flags & option) != 0;
  }
  
  @Override
  public boolean isValid() {
    return true;
  }
}
