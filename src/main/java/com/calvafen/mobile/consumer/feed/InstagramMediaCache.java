/*
 * Holds one process-wide snapshot of loaded media together with the next start index and the
 * selected index, shared by every caller of getInstance. saveMedia replaces all three values at
 * once, and clearMedia resets them to an empty list and zeros.
 */
package com.calvafen.mobile.consumer.feed;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * Caches the instagram media list together with the next start index and the selected index
 */
public class InstagramMediaCache {
    private static final AppLogger logger = new AppLogger(InstagramMediaCache.class);
    private static InstagramMediaCache instance;
    private List<Media> media;
    private int nextStartIndex;
    private int selectedIndex;

    private InstagramMediaCache(){
        this.media = new LinkedList<>();
        this.nextStartIndex = 0;
        this.selectedIndex = 0;
    }

    public void saveMedia(List<Media> media, int nextStartIndex, int selectedIndex){
        logger.debug("saving instagram media with media size " + Integer.toString(media.size()) + " nextStartIndex " + Integer.toString(nextStartIndex) + "  & selectedIndex " + Integer.toString(selectedIndex));
        // Keeps the caller's list reference, so later changes to that list show through getMedia.
        this.media = media;
        this.nextStartIndex = nextStartIndex;
        this.selectedIndex = selectedIndex;
    }

    public void clearMedia(){
        logger.debug("clear media being called");
        // A fresh list, so lists returned earlier by getMedia keep their items.
        this.media = new LinkedList<>();
        this.nextStartIndex = 0;
        this.selectedIndex = 0;
    }

    public List<Media> getMedia(){
        return this.media;
    }

    public int getNextStartIndex(){
        return nextStartIndex;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }


    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static InstagramMediaCache getInstance() {
        if (instance == null) {
            instance = new InstagramMediaCache();
        }
        return instance;
    }
}
