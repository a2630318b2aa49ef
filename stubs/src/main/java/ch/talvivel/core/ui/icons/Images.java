/* Stand-in for the host's images: a placeholder image each. */
package ch.talvivel.core.ui.icons;

import org.eclipse.jface.resource.ImageDescriptor;

public enum Images {
	IMG_NEW, IMG_DELETE;
	
	public ImageDescriptor getImageDescriptor(){
		return ImageDescriptor.getMissingImageDescriptor();
	}
}
