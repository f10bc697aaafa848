/*
 * For each GameId, GamePackage.getInstance must return a package whose class sits in
 * base.game.<id> and whose lowercased simple name is the id followed by "package".
 */
package base.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import base.Const;

import org.junit.Test;

public class GamePackageTest {

    @Test
    public void everyGameHasItsPackage() {
        for (Const.GameId id : Const.GameId.values()) {
            GamePackage<?, ?, ?, ?, ?> gamePackage = GamePackage.getInstance(id);
            assertNotNull(id.toString(), gamePackage);
            assertEquals("base.game." + id, gamePackage.getClass().getPackage().getName());
            assertEquals(id.toString(), gamePackage.getClass().getSimpleName().toLowerCase(), id + "package");
        }
    }
}
