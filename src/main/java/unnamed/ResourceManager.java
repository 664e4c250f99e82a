/*
 * Keeps a static cache of images under keys with the prefix "img_", filled from a bundled resource
 * file, from the ImageCache store and from network downloads; view and text downloads are tracked
 * here too. resolveImage checks the cache, then the store, then creates a MenuItem and queues it.
 * processQueue runs one download at a time through the shared HttpRequest, taking downloadQueue
 * before pendingItems. onDownloadComplete must be polled: once the request finishes it fills in
 * the item, saves or retries it, and starts the next one. staticSuperCleaningRoutine tears this
 * shared state down and staticClinitSuperClone rebuilds it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.ImageKeyIndex;
import galaxy.Log;
import galaxy.LoadProgress;
import multime.MultiME;

public final class ResourceManager
{
    /**
     * Set by the first constructor call. loadImagesFromResource and loadImageArrayFromResource use
     * its class to find resources, so an instance must exist first; loadResources creates one.
     */
    private static ResourceManager instance;

    public static int baseIndex;
    public static int resTypeB;
    public static int resTypeC;
    public static int resTypeD;
    public static int resTypeE;
    public static int resTypeF;
    public static int resTypeG;
    public static int resTypeH;
    public static int resTypeI;
    public static int resTypeJ;
    public static int resTypeK;
    public static int resTypeL;
    public static int resTypeM;
    public static int resTypeN;
    public static int resTypeO;
    public static int resTypeP;
    public static int resTypeQ;
    public static int resTypeR;
    public static int resTypeS;
    public static int resTypeT;
    private static int resTypeBase;
    public static int optionBase;

    /**
     * Maps "img_"+key to a MenuItem and "view_"+id to a ViewRequest; every cache read and write
     * here locks this table.
     */
    private static Hashtable imageCache;
    /**
     * Holds image items created for imageCache, plus all view and text requests, waiting for their
     * turn to download.
     */
    private static Vector pendingItems;
    /**
     * Holds image items created for any table other than imageCache; processQueue serves these
     * before pendingItems.
     */
    private static Vector downloadQueue;
    /**
     * Stays true from the moment processQueue starts a request until onDownloadComplete sees it
     * finish; while it is true, processQueue starts nothing.
     */
    private static boolean downloadActive;

    private static HttpRequest downloader;
    /**
     * At most one of the three current requests is non-null at a time, because onDownloadComplete
     * clears them before the next one is picked.
     */
    private static MenuItem currentImageRequest;
    private static ViewRequest currentViewRequest;
    private static TextRequest currentTextRequest;
    private static String serverPicsUrl;
    private static String objViewUrl;
    private static Vector finishedTextItems;

    private static Image placeholderImage;
    private static int idCounter;
    /**
     * One-shot flags set through addBehaviorFlags; the next resolveImage reads them and resets
     * them to zero, and bit 2 stops the "_" suffix.
     */
    private static int behaviorFlags;

    // resource ids are handed out one after another, starting above 103
    static {
        MultiME.classLoaded("jc");
        idCounter= 103;
        baseIndex= 103;
        // nextId pre-increments, so resTypeB is 104 and resTypeC is 105. The bare calls reserve
        // gaps, which gives resTypeS 156, resTypeT 157, resTypeBase 158 and, after the jump of 8,
        // optionBase 166.
        resTypeB= nextId();
        resTypeC= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeD= nextId();
        resTypeE= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeF= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeG= nextId();
        resTypeH= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeI= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeJ= nextId();
        resTypeK= nextId();
        resTypeL= nextId();
        resTypeM= nextId();
        resTypeN= nextId();
        resTypeO= nextId();
        resTypeP= nextId();
        nextId();
        resTypeQ= nextId();
        resTypeR= nextId();
        resTypeS= nextId();
        resTypeT= nextId();
        resTypeBase= nextId();
        // Skips 8 ids past resTypeBase, the room drawIcon uses for entries 0 to 7 (ids 158 to
        // 165).
        optionBase= idCounter+= 8;
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        imageCache= new Hashtable();
        pendingItems= new Vector();
        downloadQueue= new Vector();
        downloader= new HttpRequest();
        serverPicsUrl= "http://res.server.example/server_pics/";
        objViewUrl= "http://res.server.example/services/obj_scripts/get_obj_view.php?id=";
        finishedTextItems= new Vector();
        // The counter is reset once the ids are fixed; nextId is called only during this setup and
        // in staticClinitSuperClone.
        idCounter= 0;
    }

    public ResourceManager()
    {
        if ( instance == null )
            instance= this;
    }

    /**
     * Reads the bundled image file, which has an id before each entry, into imageCache while
     * showing progress, then calls ResourceLoader.finishLoading. The instance made here also sets
     * the singleton.
     */
    public static void loadResources()
    {
        ResourceManager tr= new ResourceManager();
        String filename="/res/"+"_neo/res2";
        InputStream is= MultiME.getResourceAsStream(tr.getClass(),filename,"jc");
        DataInputStream dis= new DataInputStream(is);
        readImages(dis,true,imageCache,true);
        ResourceLoader.finishLoading();
    }

    /** Points the picture and object-view addresses at host ("name[:port]"). */
    public static void setServer(String host)
    {
        serverPicsUrl= "http://"+host+"/server_pics/";
        objViewUrl= "http://"+host+"/services/obj_scripts/get_obj_view.php?id=";
    }

    private static int nextId()
    {
        return ++idCounter;
    }

    /**
     * Restarts the shared downloader on the "rms" url without touching downloadActive or the
     * current request fields.
     */
    public static void initRmsDownloader() {
        downloader.cancel();
        downloader.setUrl("rms");
        downloader.start();
    }

    /**
     * Drops every "img_" entry except type 1 items, which readImages creates from the bundled
     * file, then calls ImageCache.removeAllImages; cached views stay.
     */
    public static void clearCachedImages() {
        synchronized(imageCache) {
            String key;
            MenuItem item;
            Enumeration en=imageCache.keys();
            while (en.hasMoreElements()){
                key=(String)en.nextElement();
                if (key.startsWith("img_")) {
                    item=(MenuItem) imageCache.get(key);
                    if (item.getType()==1) continue;
                    imageCache.remove(key);
                }
            }

        }
        ImageCache.removeAllImages();
    }

    /**
     * For each key in imageKeys that unusedKeys does not contain, removes the cached image unless
     * it is type 1. A key "img_jar_5" is cut to "jar_5", so the lookup becomes "img_jar_5"; if
     * that misses, the stripped form of the key is tried.
     */
    public static void removeUnusedImages(Vector imageKeys, Vector unusedKeys) {
        synchronized(imageCache) {
            for(int i=0;i<imageKeys.size();i++) {
                String key=(String) imageKeys.elementAt(i);
                if (!unusedKeys.contains(imageKeys.elementAt(i))) {
                    if (key.startsWith("img_jar_")) key=key.substring(4);
                    MenuItem imageItem=(MenuItem) imageCache.get("img_"+key);
                    if (imageItem==null) {
                        key=stripUrlPrefix(key);
                        imageItem=(MenuItem) imageCache.get("img_"+key);
                    }
                    if ((imageItem!=null) && (imageItem.getType()!=1)) {
                        imageCache.remove("img_"+key);
                        Log.sout("remove from hash, key = "+key);
                    }
                }
            }
        }
    }

    public static boolean isDownloadReady()
    {
        return downloader.isFinished();
    }

    public static boolean isDownloadBusy()
    {
        return downloader.isBusy();
    }

    /**
     * Removes "img_"+key, or else "img_"+ the stripped key, and returns whether either removal
     * found an entry. Java monitors are reentrant, so callers that already hold imageCache may
     * call this.
     */
    public static boolean removeImage(String key) {
        MenuItem imageItem;
        synchronized(imageCache) {
            imageItem=(MenuItem) imageCache.remove("img_"+key);
            if (imageItem==null) {
                key=stripUrlPrefix(key);
                imageItem=(MenuItem) imageCache.remove("img_"+key);
                if (imageItem==null) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Looks up the id as a string, allowing a load from the store but no download; returns null
     * when nothing resolves.
     */
    public static Image getImageById(int i)
    {
        String idStr= String.valueOf(i);
        MenuItem cI=
                (MenuItem)resolveImage(idStr,true,false,imageCache);
        if ( cI == null )
            return null;
        else
            return cI.getIcon();
    }

    public static MenuItem getImageItem(String key) {
        return resolveImage(key, true, true, imageCache);
    }

    public static MenuItem getImageItem(int i, boolean canCreate, boolean canDownload) {
        String idStr= String.valueOf(i);
        return resolveImage(idStr, canCreate, canDownload, imageCache);
    }

    public static MenuItem getImageItem(String key,boolean canCreate,boolean canDownload) {
        return resolveImage(key,canCreate,canDownload,imageCache);
    }

    /**
     * Passing any object other than imageCache sends a missed image to downloadQueue, which is
     * served ahead of other pending work.
     */
    public static MenuItem getImageItem(String key, Object skipLookup)
    {
        return resolveImage(key,true,true,skipLookup);
    }

    /**
     * Ids from ImageKeyIndex below 2000 short-circuit: 1000 to 1999 go to IconSet, and 501 to 999
     * go to BodyParts (512 gives item 12). Otherwise the cache is checked under the key, then its
     * stripped form, then, while skipping, the "img_jar_" form. Next comes the store in the same
     * order, if allowed. Last, if allowed, a new download item is cached under "img_"+key, so
     * later calls return that same item.
     */
    private static MenuItem resolveImage(String key,boolean canCreate,boolean canDownload,Object skipLookup)
    {
        Log.sout("resmng.get image = "+key+", behav = "
                +ResourceManager.behaviorFlags);
        int flags= ResourceManager.behaviorFlags;
        // The flags apply to this call only.
        ResourceManager.behaviorFlags= 0;
        MenuItem cI=null;
        // Keeps the key as it was asked for, so a suffixed download can record it as its alias.
        String srcKey=key;
        int keyId= ImageKeyIndex.getKeyId(key);
        if (keyId<2000) {
            if (keyId>=1000) return IconSet.getIconById(keyId);
            if (keyId>500) return BodyParts.item(keyId-500);
        }
        //如果需要下载，则自动加上_
        if (((flags&2)==0)&&
                (canDownload)&&((keyId==0)||(keyId>=2000))&&(!key.startsWith("http"))){
            if (key.charAt(key.length()-1)!='_'){
                Log.sout("add key postfix for "+key);
                key+="_";
            }
            Log.sout("resmng.get download image = "+key);
        }
        synchronized (imageCache)
        {
            cI=(MenuItem)imageCache.get("img_"+key);
            if (cI==null) {
                cI=(MenuItem) imageCache.get("img_"+stripUrlPrefix(key));
            }
            if ((cI==null)&&(LoadProgress.isSkipping()))
                cI=(MenuItem) imageCache.get("img_jar_"+key);
            if ( cI == null )
            {
                if ( canCreate  )
                {
                    String keyFull="img_"+key;
                    cI= ImageCache.loadImage(key);
                    if ( cI == null )
                    {
                        String strippedKey=stripUrlPrefix(key);
                        keyFull="img_"+strippedKey;
                        cI= ImageCache.loadImage(strippedKey);
                        if ((cI==null)&&(LoadProgress.isSkipping())) {
                            keyFull="img_jar_"+key;
                            cI= ImageCache.loadImage(keyFull);
                        }
                    }
                    if ( cI != null )
                    {
                        imageCache.put(keyFull,cI);
                        Log.sout("resmng. load from rms, key = "+ keyFull);
                    }
                }
                if ( cI == null && canDownload )
                {
                    cI= createDownloadItem(key,skipLookup,true);
                    imageCache.put("img_"+key,cI);
                    Log.sout("resmng.need download.put to hash = "+key);
                    // When a suffix was added, the original key becomes the alias that
                    // onDownloadComplete falls back to if the download fails.
                    if (srcKey.length()!=key.length()) cI.setAlias(srcKey);
                }
            }
        }
        return cI;
    }

    /**
     * Queues a new download item on pendingItems and marks it non-persistent, so
     * onDownloadComplete does not write it to the store.
     */
    public static MenuItem loadImageSync(String url, boolean persist)
    {
        MenuItem cI= createDownloadItem(url,imageCache,true);
        cI.setPersistent(false);
        return cI;
    }

    /**
     * Always builds and queues a new ViewRequest, replacing any earlier "view_"+id entry instead
     * of reusing it.
     */
    public static ViewRequest getViewItem(int id)
    {
        synchronized (imageCache) {
            ViewRequest vI= createViewItem(id);
            imageCache.put("view_"+id,vI);
            Log.sout("resmng.get view = "+id);
            return vI;
        }
    }

    /**
     * Items go to downloadQueue unless table is imageCache. processQueue is then asked to start,
     * which does nothing while another download runs.
     */
    private static MenuItem createDownloadItem( String key,Object table,boolean persistent)
    {
        MenuItem cI= new MenuItem(key, 3);
        cI.setCacheable(persistent);
        if ( table != imageCache )
        {
            synchronized(downloadQueue) {
                downloadQueue.addElement(cI);
            }
        }
        else
        {
            synchronized (pendingItems)
            {
                pendingItems.addElement(cI);
            }
        }
        processQueue(null);
        return cI;
    }

    private static ViewRequest createViewItem(int viewId)
    {
        ViewRequest vI= new ViewRequest(viewId);
        synchronized (pendingItems)
        {
            pendingItems.addElement(vI);
        }
        processQueue(null);
        return vI;
    }

    public static TextRequest createTextItem(String url,int sourceId)
    {
        TextRequest tI= new TextRequest(url,null,sourceId);
        synchronized (pendingItems)
        {
            pendingItems.addElement(tI);
        }
        processQueue(null);
        return tI;
    }

    /**
     * Returns false and starts nothing if a download is active or both queues are empty. With item
     * null it takes the head of downloadQueue, else the head of pendingItems; a given item
     * bypasses both queues, which is how a failed image is retried under its alias. Locks are
     * taken in the order downloadQueue, then pendingItems.
     */
    private static boolean processQueue(Object item)
    {
        if ( downloadActive )
            return false;
        if ( item == null )
        {
            synchronized (downloadQueue)
            {
                if ( downloadQueue.isEmpty() )
                {
                    synchronized (pendingItems)
                    {
                        if ( pendingItems.isEmpty() )
                            return false;
                        item= pendingItems.firstElement();
                        pendingItems.removeElementAt(0);
                    }
                }
                else
                {
                    item= downloadQueue.firstElement();
                    downloadQueue.removeElementAt(0);
                }
            }
        }
        if ( item != null )
        {
            if ( item instanceof MenuItem )
                currentImageRequest= (MenuItem)item;
            else if ( item instanceof ViewRequest )
                currentViewRequest= (ViewRequest)item;
            else if ( item instanceof TextRequest )
                currentTextRequest= (TextRequest)item;
        }
        String url= null;
        boolean imageMode= false;
        boolean cacheMode= true;
        // Only one current field is set, so the first non-null one decides the URL. Images also
        // put the downloader in image mode and pass on their cacheable flag.
        if ( currentImageRequest != null )
        {
            url= toFullUrl(currentImageRequest.getLabel());
            imageMode= true;
            cacheMode= currentImageRequest.isCacheable();
        }
        else if ( currentViewRequest != null )
        {
            url= objViewUrl+currentViewRequest.getId();
        }
        else if ( currentTextRequest != null )
        {
            url= currentTextRequest.getUrl();
        }
        downloader.setUrl(url);
        downloader.setImageMode(imageMode);
        downloader.setCacheMode(cacheMode);
        downloader.start();
        downloadActive= true;
        Log.sout("resmng.start download = "+url);
        return true;
    }

    public static void addBehaviorFlags(int flags)
    {
        behaviorFlags|= flags;
    }

    /**
     * Discards the queued pending items and leaves downloadQueue and any running download alone;
     * returns how many were dropped.
     */
    public static int drainPendingItems()
    {
        synchronized (pendingItems)
        {
            int cnt= pendingItems.size();
            pendingItems.removeAllElements();
            return cnt;
        }
    }

    /**
     * Resets the downloader if the running image has the same key as a queued one, then removes
     * each queued key from the cache. Only image items enter downloadQueue. imageCache is locked
     * before downloadQueue, as in resolveImage.
     */
    public static void flushDownloads() {
        synchronized(imageCache) {
        // removeImage below locks imageCache again, which a reentrant monitor allows.
        synchronized(downloadQueue) {
            MenuItem cI;
            String key;
            while (!downloadQueue.isEmpty()) {
                cI=(MenuItem)downloadQueue.firstElement();
                key=cI.getLabel();
                if ((currentImageRequest!=null)&&(currentImageRequest.getLabel().equals(key))) {
                    downloader.cancel();
                }
                removeImage(key);
                downloadQueue.removeElementAt(0);
            }
        }
        }
    }

    /**
     * Also returns true for items still waiting to download, since resolveImage caches them as
     * soon as they are queued.
     */
    public static boolean isCached(String key) {
        boolean find=false;
        synchronized(imageCache) {
            find=imageCache.containsKey("img_"+key);
            if (!find) {
                find=imageCache.containsKey("img_"+stripUrlPrefix(key));
            }
        }
        return find;
    }

    /**
     * Returns and removes the first finished text request with the given id, or returns null.
     * Failed requests are in the list too and carry no text.
     */
    public static TextRequest takeTextRequest(int id) {
        if (finishedTextItems.isEmpty()) return null;
        int len=finishedTextItems.size();
        for (int i=0;i<len;i++) {
            TextRequest tI= (TextRequest)finishedTextItems.elementAt(i);
            if (id==tI.getId()) {
                finishedTextItems.removeElementAt(i);
                return tI;
            }
        }
        return null;
    }

    /**
     * Poll this method; it returns true only when it started the next request. state is 0 on
     * success, 1 on a final failure, and 2 when an image is retried under its alias.
     */
    public static boolean onDownloadComplete()
    {
        if (( downloadActive ) && ( downloader.isFinished() ))
        {
            int state= 0;
            byte[] data= downloader.takeResponse();
            Image src= null;
            try
            {
                // A picture that does not decode fails like a missing one.
                if ( data != null && currentImageRequest != null )
                    src= Image.createImage(data,0,data.length);
            }
            catch ( Exception ex )
            {
                data= null;
            }
            if ( data != null )
            {
                if ( currentImageRequest != null )
                {
                    Log.sout("resmng. end download. createImage, key = "+currentImageRequest.getLabel());
                    currentImageRequest.setIcon(src);
                    currentImageRequest.setType(4);
                    // Only persistent items are written to the store, and they are saved under the
                    // stripped key.
                    if ( currentImageRequest.isPersistent() )
                    {
                        String realKey= stripUrlPrefix(currentImageRequest.getLabel());
                        ImageCache.saveImage(realKey,data);
                    }
                    Log.sout("resmng. end download image, key = "+currentImageRequest.getLabel());
                }
                else if ( currentViewRequest != null )
                {
                    currentViewRequest.setData(data);
                }
                else if ( currentTextRequest != null )
                {
                    // The whole response is decoded into one string before the request is listed
                    // as finished.
                    String wholeText= StringCodec.decode(data, 0, data.length);
                    currentTextRequest.setText(wholeText);
                    finishedTextItems.addElement(currentTextRequest);
                }
            }
            else
            {
                // After a failure, an image with an alias drops its cache entry and looks up the
                // alias in the cache and the store. If the alias is found, the item copies it. If
                // not, the item takes the alias as its label and clears the alias, so a second
                // failure ends as type 5, and it downloads again.
                state= 1;
                if ( currentImageRequest != null )
                {
                    String fallback= currentImageRequest.getAlias();
                    if ( fallback != null )
                    {
                        removeImage(currentImageRequest.getLabel());
                        MenuItem fb= getImageItem(fallback,true, /*降级后的不能再下载*/ false );
                        if ( fb == null )
                        {
                            currentImageRequest.setLabel(fallback);
                            currentImageRequest.setAlias(null);
                            state= 2;
                        }
                        else
                        {
                            currentImageRequest.copyFrom(fb);
                        }
                    }
                    else
                    {
                        currentImageRequest.setType(5);
                    }
                }
                else if ( currentTextRequest != null )
                {
                    //如果失败，也存起来
                    finishedTextItems.addElement(currentTextRequest);
                }
            }
            // These fields are cleared first, so processQueue's downloadActive check passes and
            // the next URL comes from the right request. In state 2, currentImageRequest is kept
            // and passed back in.
            downloadActive= false;
            currentViewRequest= null;
            currentTextRequest= null;
            if ( state<2 )
            {
                currentImageRequest= null;
                return processQueue(null);
            }
            else
            {
                return processQueue(currentImageRequest);
            }
        }
        return false;
    }

    /**
     * Keeps what follows the host marker; then, if "server_pics/" occurs, keeps what follows that
     * instead and drops a trailing ".png". The second cut works on the original key, so
     * "a/server_pics/icon.png" becomes "icon". Keys with neither marker come back unchanged.
     */
    private static String stripUrlPrefix(String key)
    {
        String result= key;
        String pref1= "server.example/";
        int i= key.indexOf(pref1);
        if ( i >= 0 )
            result= key.substring(i+pref1.length());
        String pref2= "server_pics/";
        i= key.indexOf(pref2);
        if ( i >= 0 )
        {
            result= key.substring(i+pref2.length());
            if ( result.endsWith(".png"))
                result=result.substring(0,result.length()-4);
        }
        return result;
    }

    /**
     * Reads the named resource without ids, without a table and without progress, so images come
     * back in file order; readImages closes the stream.
     */
    public static Image[] loadImagesFromResource(String filename,boolean exists) {
        InputStream is=MultiME.getResourceAsStream(instance.getClass(),filename,"jc");
        DataInputStream dis= new DataInputStream(is);
        Image[] images=readImages(dis,false, null, false);
        return images;
    }

    /**
     * Uses the layout with all sizes first (see readImageArray); this method closes the stream
     * itself.
     */
    public static Image[] loadImageArrayFromResource(String filename) {
        InputStream is=MultiME.getResourceAsStream(instance.getClass(),filename,"jc");
        DataInputStream dis= new DataInputStream(is);
        Image[] images=readImageArray(dis);
        try
        {
            dis.close();
        }
        catch ( IOException ex )
        {
        }
        return images;
    }

    /**
     * The format is an int count, then for each entry an optional int id, an int size and that
     * many bytes. Ids 2 to 102 take a special path: in jar mode with free store space their bytes
     * go to the store as "img_jar_"+id and the array slot stays null; otherwise they are decoded
     * into the table as type 1, or skipped while loading skips. Other entries are always decoded,
     * and cached when a table is given. An IOException stops the loop and leaves the remaining
     * slots null.
     */
    private static Image[] readImages(DataInputStream dis,boolean hasId, Hashtable table, boolean showProgress) {
        boolean rmsFreeSpaceExists=ImageCache.hasFreeSpace();
        boolean isJarOnly=LoadProgress.isJarMode();
        boolean isSkipping= LoadProgress.isSkipping();

        Image[] images=null;
        try
        {
            String imgName;
            int idCheck=-1;
            int count= dis.readInt();
            images= new Image[count];
            byte[] readBuffer;
            if (showProgress) LoadProgress.setTotal(count);
            for ( int i= 0; i < count; i++ )
            {
                if (hasId)
                    idCheck= dis.readInt();
                else
                    idCheck=-1;
                int size= dis.readInt();
                if ((i%10)==7) {
                    LoadProgress.progress*=size;
                }
                // The three ranges join into ids 2 through 102, the same range that getBodyImage
                // and getHeadImage map their entries into.
                boolean isBig=((idCheck>=2)&&(idCheck<53))||(idCheck==53)||((idCheck>=54)&&(idCheck<103));
                if (isBig) {
                    if ((isJarOnly)&&(rmsFreeSpaceExists)) {
                        readBuffer= new byte[size];
                        dis.readFully(readBuffer,0,size);
                        // resolveImage reloads these bytes through the "img_jar_" key while
                        // loading is skipping.
                        ImageCache.saveImage("img_jar_"+idCheck,readBuffer);
                    } else if (!isSkipping) {
                        imgName=(idCheck>=0)?(String.valueOf(idCheck)):"unknown";

                        readBuffer= new byte[size];
                        dis.readFully(readBuffer,0,size);
                        images[i]=Image.createImage(readBuffer,0,size);
                        MenuItem cI=new MenuItem(imgName,images[i],1);
                        table.put("img_"+imgName,cI);
                    } else {
                        dis.skipBytes(size);
                    }
                } else {
                    readBuffer= new byte[size];
                    dis.readFully(readBuffer,0,size);
                    images[i]=Image.createImage(readBuffer,0,size);
                    if (table!=null) {
                        imgName=(idCheck>=0)?(String.valueOf(idCheck)):"unknown";
                        MenuItem cI=new MenuItem(imgName,images[i],1);
                        table.put("img_"+imgName,cI);
                    }
                }
                if (showProgress) {
                    LoadProgress.advance(1);
                    LoadProgress.step();
                }
            }
        }
        catch ( IOException ex )
        {
        }
        try
        {
            dis.close();
        }
        catch ( IOException ex1 )
        {
        }
        // setPlaceholder hands out this 1x1 image, so it relies on readImages having run first.
        placeholderImage=Image.createImage(1,1);
        return images;
    }

    /**
     * All sizes come first as a header, then the bytes in the same order. This method leaves the
     * stream open.
     */
    public static Image[] readImageArray(DataInputStream dis) {
        Image[] images=null;
        try
        {
            int[] sizes;
            int count= dis.readInt();
            images= new Image[count];
            sizes= new int[count];
            for ( int i= 0; i < count; i++ )
            {
                sizes[i]= dis.readInt();
            }
            for ( int i= 0; i < count; i++ )
            {
                byte[] b= new byte[sizes[i]];
                dis.readFully(b,0,sizes[i]);
                images[i]=Image.createImage(b,0,sizes[i]);
            }
        }
        catch ( IOException ex )
        {
        }

        return images;
    }

    /**
     * Reads the same header, skips the entries before idx and decodes the one at idx. An idx of 0
     * or less gives the first image, and an idx at or past count gives null. The stream is left
     * open.
     */
    public static Image readImageAt(DataInputStream dis, int idx) {
        Image img=null;
        try
        {
            int[] sizes;
            int count= dis.readInt();
            sizes= new int[count];
            for ( int i= 0; i < count; i++ )
            {
                sizes[i]= dis.readInt();
            }
            for ( int i= 0; i < count; i++ )
            {
                if (i>=idx) {
                    byte[] b= new byte[sizes[i]];
                    dis.readFully(b,0,sizes[i]);
                    img=Image.createImage(b,0,sizes[i]);
                    return img;
                } else {
                    dis.skipBytes(sizes[i]);
                }
            }
        }
        catch ( IOException ex )
        {
        }

        return img;
    }

    /**
     * Entries 1 to 49 map to ids 54 to 102 (entry 1 gives 54). resTypeS is looked up in the cache
     * only. Any other entry is logged and used as given, with loading and download allowed.
     */
    public static MenuItem getHeadImage(int entry) {
        if (entry==resTypeS) {
            return getImageItem(entry, false, false);
        } else if ((entry>0)&&(entry<=49)) {
            entry=entry+54-1;
        } else {
            Log.sout("non-std head = "+entry);
        }
        return getImageItem(entry, true, true);
    }

    /**
     * Entries 1 to 51 map to ids 2 to 52 (entry 1 gives 2). resTypeT is looked up in the cache
     * only. Any other entry is logged and used as it is.
     */
    public static MenuItem getBodyImage(int entry) {
        if (entry==resTypeT) {
            return getImageItem(entry, false, false);
        } else if ((entry>0)&&(entry<=51)) {
            entry=entry+2-1;
        } else {
            Log.sout("non-std body = "+entry);
        }
        return getImageItem(entry, true, true);
    }

    /**
     * Gives cI the shared 1x1 image made by readImages; a null item is ignored.
     */
    public static void setPlaceholder(MenuItem cI, int type) {
        if (cI==null) return;
        cI.setIcon(placeholderImage);
    }

    /**
     * Entries 0 to 7 draw ids resTypeBase to resTypeBase+7 (158 to 165), with pos as the anchor.
     * Other entries, or an image that does not resolve, draw nothing.
     */
    public static void drawIcon(Graphics g, int x, int y, int pos, int entry) {
        if ((entry<0)||(entry>7)) return;
        Image img=getImageById(resTypeBase+entry);
        if (img==null) return;
        g.drawImage(img, x, y, pos);
    }

    /**
     * A key without a dot gets ".png" first, so "42_" becomes "42_.png" under the picture base.
     * Keys starting with "http" are returned as they are, but the suffix check has already been
     * applied to them.
     */
    public static String toFullUrl(String key)
    {
        if (key.indexOf(".")<0) key+=".png";
        if ( key.startsWith("http") )
            return key;
        else
            return serverPicsUrl+key;
    }

    /**
     * Repeats the static initializer, rebuilding the ids, collections, downloader and URLs after
     * staticSuperCleaningRoutine.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jc");
        idCounter= 103;
        baseIndex= 103;
        resTypeB= nextId();
        resTypeC= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeD= nextId();
        resTypeE= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeF= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeG= nextId();
        resTypeH= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeI= nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        resTypeJ= nextId();
        resTypeK= nextId();
        resTypeL= nextId();
        resTypeM= nextId();
        resTypeN= nextId();
        resTypeO= nextId();
        resTypeP= nextId();
        nextId();
        resTypeQ= nextId();
        resTypeR= nextId();
        resTypeS= nextId();
        resTypeT= nextId();
        resTypeBase= nextId();
        optionBase= idCounter+= 8;
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        imageCache= new Hashtable();
        pendingItems= new Vector();
        downloadQueue= new Vector();
        downloader= new HttpRequest();
        serverPicsUrl= "http://res.server.example/server_pics/";
        objViewUrl= "http://res.server.example/services/obj_scripts/get_obj_view.php?id=";
        finishedTextItems= new Vector();
        idCounter= 0;
    }

    /**
     * Drops all shared state; cache and download calls fail until staticClinitSuperClone runs
     * again. The public id fields keep their values.
     */
    public static void staticSuperCleaningRoutine() {
        instance=null;
        resTypeBase=0;
        imageCache=null;
        pendingItems=null;
        downloadQueue=null;
        downloadActive=false;
        downloader=null;
        currentImageRequest=null;
        currentViewRequest=null;
        currentTextRequest=null;
        serverPicsUrl=null;
        objViewUrl=null;
        finishedTextItems=null;
        placeholderImage=null;
        idCounter=0;
        behaviorFlags=0;
    }
}
