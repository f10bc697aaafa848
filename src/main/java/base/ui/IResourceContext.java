/*
 * Supplies UI code with localized messages, country names, a keyed object cache, resource paths,
 * sounds, search actions and asynchronous image loading, whose result arrives through
 * ImageCallback.
 */
package base.ui;

import java.awt.image.BufferedImage;

public interface IResourceContext {

    String msg(String key, Object... args);

    String country(String id);

    Object cache(String key);

    void cache(String key, Object value);

    void openCountrySearch(String id);
    
    void openRegionSearch(int id);

    void openCitySearch(int id);

    void openNicknameSearch(String nickname);

    String res(String path);

    void play(String sound);

    String photoUrl();

    void loadImageAsync(String url, ImageCallback callback);

    public interface ImageCallback {

        void imageDone(BufferedImage image);

        void imageError();

    }

}
