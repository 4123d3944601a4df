/*
 * Registers both photo providers with the message adapter, so received and self-sent photo
 * messages each get a matching view.
 */
package com.rensatro.took.im.msgview.photo;

import com.garbenor.im.photo.PhotoPlugin;
import com.garbenor.im.ui.MessageAdapter;

public class PhotoModule extends PhotoPlugin{

    public PhotoModule() {
    	
    }
    
    @Override
    public void initAdapter(MessageAdapter adapter) {
    	adapter.addViewProvider(new PhotoMessageProvider());
        adapter.addViewProvider(new SelfPhotoMessageProvider());
    }
    
}
