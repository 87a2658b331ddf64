/*
 * Empty abstract class that only extends TextCore, adding no members.
 */
package app.text;

public abstract class TextBase extends TextCore {
}
