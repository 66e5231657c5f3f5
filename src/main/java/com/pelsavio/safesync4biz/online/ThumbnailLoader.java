/*
 * Singleton thumbnail loader for online nodes, built on the app's base ThumbnailLoader.
 * loadThumbnail builds a cache key from the node and passes it to the base class, which then calls
 * back createBitmap to decode the node's thumbnail file at the requested size.
 */
package com.pelsavio.safesync4biz.online;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.util.ImageUtils;

import java.io.File;

class ThumbnailLoader extends
        com.pelsavio.safesync4biz.base.ThumbnailLoader
{

    /**
     * volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    private volatile static ThumbnailLoader instance = null;

    @Override
    public Bitmap createBitmap(Object item, int reqWidth, int reqHeight)
    {
        // The base class must pass a HumyoNode here; any other item type fails this cast.
        return decodeThumbnail((HumyoNode) item, reqWidth, reqHeight);
    }

    public static ThumbnailLoader getInstance()
    {
        if (instance == null)
        {
            synchronized (ThumbnailLoader.class)
            {
                if (instance == null)
                {
                    instance = new ThumbnailLoader();
                }
            }
        }
        return instance;
    }

    private ThumbnailLoader()
    {
    }

    void loadThumbnail(ViewStyle viewStyle, HumyoNode node, ImageView view)
    {
        // The key joins URI, ID and modified time with fileSeparator, so a node changed on the
        // server gets a new key instead of reusing an old bitmap.
        loadThumbnail(
                viewStyle, node,
                node.getUri() + fileSeparator + node.getID()
                        + fileSeparator
                        + String.valueOf(node.getModifiedTime()),
                node.getType(), view);
    }

    /**
     * Decodes the thumbnail file of a node at the requested size.
     * 
     * @param node
     *            Humyo node corresponding to the file
     * @return The decoded bitmap, or null if the node has no thumbnail or it
     *         could not be loaded
     */
    public Bitmap decodeThumbnail(HumyoNode node, int reqWidth, int reqHeight)
    {
        Bitmap bitmap = null;
        try
        {
            // Nodes without a thumbnail URI are not fetched, and the result stays null.
            if (node.getThumbUri() != null)
            {
                // Network availability is read each time, so the same call can behave differently
                // offline and online.
                File f = CoreFacade.getInstance().getSyncProvider()
                        .getThumbnailFileSync(node, false, NetworkHelper.getInstance().isNetworkAvailable(false));
                if (f != null && f.exists())
                {
                    bitmap = ImageUtils.loadBitmap(f
                            .getAbsolutePath(), reqWidth, reqHeight);
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean supportsVideo()
    {
        return true;
    }
}
