package com.rensatro.took.im.msgview.photo;

import com.garbenor.im.photo.PhotoPlugin;
import com.garbenor.im.ui.MessageAdapter;

public class PhotoModule extends PhotoPlugin{

    public PhotoModule() {
    	
    }
    
    @Override
    public void onInitAdapter(MessageAdapter adapter) {
    	adapter.addItemViewProvider(new PhotoMessageProvider());
        adapter.addItemViewProvider(new SelfPhotoMessageProvider());
    }
    
}
