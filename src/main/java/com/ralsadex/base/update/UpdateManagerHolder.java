/*
 * Holds the single UpdateManager, built when this class is first initialised.
 */
package com.ralsadex.base.update;

class UpdateManagerHolder {
    
    static final UpdateManager instance = new UpdateManager();
}
