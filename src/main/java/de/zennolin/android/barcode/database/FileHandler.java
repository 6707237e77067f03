package de.zennolin.android.barcode.database;

import android.content.Context;
import android.os.Environment;

import de.zennolin.android.barcode.model.Event;
import de.zennolin.android.barcode.model.SmallEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * all in one XML file handler which is able to parse small and normal XML
 * files from the local storage on external drive
 */
public class FileHandler {

    /**
     * A folder under the external storage root; every file lookup in this class resolves names
     * against it.
     */
    private static final String XML_FILES_LOCATION = "/cortex-tickets";

    /**
     * Parse a bigger XML string to get alist of the events stored inside the
     * XML
     */
    public static ArrayList<SmallEvent> parseEventXML(Context context, String xml_str) {
        // false is passed as the update-existing flag because only the event list is parsed here.
        XMLParser parser = new XMLParser(context, false);
        return parser.parseEventList(xml_str);
    }

    /**
     * Parse the title data of an event from an XML file in the local storage
     */
    public static SmallEvent parseXMLTitle(Context context, String file_name) {
        SmallEvent result = null;
        File root = new File(Environment.getExternalStorageDirectory(), XML_FILES_LOCATION);
        File xmlFile = new File(root, file_name);

        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(xmlFile));
            XMLParser parser = new XMLParser(context, false);
            result = parser.parseEventTitle(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Parse a small XML file storing only one event with its ticket classes.
     */
    public static Event parseXML(Context context, File file, boolean flag_update_existing) {
        Event result = null;
        File root = new File(Environment.getExternalStorageDirectory(), XML_FILES_LOCATION);
        // Only the file's name is used: the file is always re-resolved inside the cortex-tickets
        // folder, whatever directory the given File points to.
        File xmlFile = new File(root, file.getName());

        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(xmlFile));
            XMLParser parser = new XMLParser(context, flag_update_existing);
            // flag_update_existing is handed to the parser, which decides whether stored data is
            // updated.
            result = parser.parse(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Parse a XML String containing a small XML file for one event
     */
    public static Event parseXML(Context context, String xml_str, boolean flag_update_existing) {
        XMLParser parser = new XMLParser(context, flag_update_existing);
        return parser.parse(xml_str);
    }
}
