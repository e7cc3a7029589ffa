/*
 * A FileProvider subclass with no added behaviour, giving the app its own provider class.
 */
package org.vv.children.sleeping.story;

import androidx.core.content.FileProvider;

public class MyShareFileProvider extends FileProvider {
}
