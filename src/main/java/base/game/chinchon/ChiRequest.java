package base.game.chinchon;

import base.game.Request;
import base.game.TablePlayer;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class ChiRequest extends Request<ChiContract, TablePlayer>
{
	public static final int READY_WAIT_TIME = 60000;

	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int maxPlayers;

	@Override
	public int getEstimatedTime()
	{
		// Example: limit 100 with 4 players gives (int)(6.67 * 10) = 66, times 4 = 264 rounds. A
		// zero limit or zero maxPlayers falls back to 10.
		int approxRounds = (int)((getContract().getLimitValue() / 15.0) * 10) * getMaxPlayers();
		if (approxRounds == 0)
			approxRounds = 10;

		return ((5000 + (initialTime / 5)) * approxRounds);
	}

	/**
	 * Verifica si se llegó al número de máximo de jugadores permitido.
	 *
	 * @return true si se llegó al máximo de jugadores.
	 */
	@Override
	public boolean isMaxPlayersReached()
	{
		return (getPlayers().size() == maxPlayers);
	}

	public int getMaxPlayers()
	{
		return maxPlayers;
	}

	public void setMaxPlayers(int maxPlayers)
	{
		this.maxPlayers = maxPlayers;
	}
}
