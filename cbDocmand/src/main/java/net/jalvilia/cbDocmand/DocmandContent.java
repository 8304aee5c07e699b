/*
 * Declares an empty class with no fields or methods.
 */
package net.jalvilia.cbDocmand;

public class DocmandContent {

}
