/*
 * Reads an XML stream with Android's pull parser and builds a ModuleConfig in one forward pass. A
 * version element supplies the config version from its val attribute. Each comp element's
 * attributes fill an RSComponent, which is passed to ModuleConfig.addComponent at that element's
 * end tag. Parser errors propagate to the caller, and the stream is not closed here.
 */
package com.solrotra.sdk.oversea.na.core.initializer;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.solrotra.sdk.oversea.na.core.RSComponent;

/**
 * 模块配置解析
 */
final class ModuleConfigParser {
    private static final String VERSION_TAG = "version";
    private static final String COMP_TAG = "comp";
    private static final String VAL_TAG = "val";
    private static final String MODULE_TAG = "module";
    private static final String CHANNEL_TAG = "channel";
    private static final String VALUE_TAG = "value";
    private static final String DESC_TAG = "desc";

    public static ModuleConfig parse(InputStream configStream) throws
            XmlPullParserException, IOException {

        ModuleConfig supported = new ModuleConfig();

        final XmlPullParser xmlPullParser = Xml.newPullParser();
        // The encoding is given explicitly as UTF-8 instead of being detected from the stream.
        xmlPullParser.setInput(configStream, "UTF-8");

        int eventType = xmlPullParser.getEventType();
        // Holds the component built from the latest comp start tag that had attributes. It is null
        // before any such tag, and addComponent ignores null.
        RSComponent component = null;

        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    final String tagName = xmlPullParser.getName();
                    if (VERSION_TAG.equals(tagName)) {
                        final int count = xmlPullParser.getAttributeCount();
                        if (count > 0) {
                            for (int index = 0; index < count; index++) {
                                // Only the first val attribute is used, because the loop stops
                                // once it is found. A version element without val leaves the
                                // version null.
                                if (VAL_TAG.equals(xmlPullParser.getAttributeName(index))) {
                                    supported.setVersion(xmlPullParser.getAttributeValue(index));
                                    break;
                                }
                            }
                        }

                    } else if (COMP_TAG.equals(tagName)) {
                        final int count = xmlPullParser.getAttributeCount();
                        if (count > 0) {
                            String attrValue;

                            // A fresh component is created only when the comp element carries at
                            // least one attribute.
                            component = new RSComponent();

                            for (int index = 0; index < count; index++) {
                                attrValue = xmlPullParser.getAttributeValue(index);

                                // Attributes are matched by exact name. Other names are ignored,
                                // and an absent attribute is simply not set.
                                if (CHANNEL_TAG.equals(xmlPullParser.getAttributeName(index))) {
                                    component.setChannel(attrValue);

                                } else if (MODULE_TAG.equals(
                                        xmlPullParser.getAttributeName(index))) {
                                    component.setModule(attrValue);

                                } else if (VALUE_TAG.equals(
                                        xmlPullParser.getAttributeName(index))) {
                                    component.setValue(attrValue);

                                } else if (DESC_TAG.equals(
                                        xmlPullParser.getAttributeName(index))) {
                                    component.setDesc(attrValue);

                                }
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Adding at the end tag means all attributes have been read. ModuleConfig
                    // files components by channel name and then by module, so a later comp with
                    // the same pair replaces the earlier one.
                    if (COMP_TAG.equals(xmlPullParser.getName())) {
                        supported.addComponent(component);
                    }
                    break;

                default:
                    break;
            }

            // Text and tags other than version or comp reach the default branch and have no
            // effect.
            eventType = xmlPullParser.next();
        }

        return supported;
    }
}
