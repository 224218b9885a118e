/*
 * Holds menu text, images, labels, values, texts, a title, a subtitle and a cursor that starts at
 * -1. Other classes read and write the private fields through the static get and set helpers, and
 * each setter returns the value it stores.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class MenuData {

    String text;

    Image[] images = null;

    MenuData(MessageScreen messageScreen) {

    }

    private int count;

    private String[] labels;

    private String[] values;

    NameInput cache;

    private String[] texts;

    String title;

    String subtitle;

    int cursor = -1;

    /**
     * Resets text even when images is null. Otherwise it blanks each image and the texts entry at
     * the same index, so texts must be at least as long as images, and then it requests garbage
     * collection.
     */
    public final void clearImages() {
        text = "";
        if (images == null) {
            return;
        }
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
            texts[i] = "";
        }
        images = null;
        System.gc();
    }

    static String[] getValues(MenuData menuData) {
        return menuData.values;
    }

    static int getCount(MenuData menuData) {
        return menuData.count;
    }

    static String[] getLabels(MenuData menuData) {
        return menuData.labels;
    }

    static String[] setValues(MenuData menuData, String[] values) {
        return menuData.values = values;

    }

    static String[] setLabels(MenuData menuData, String[] labels) {
        return menuData.labels = labels;

    }

    static int setCount(MenuData menuData, int count) {
        return menuData.count = count;

    }

    static String[] getTexts(MenuData menuData) {
        return menuData.texts;
    }

    static String[] setTexts(MenuData menuData, String[] texts) {
        return menuData.texts = texts;
    }
}
