/*
 * Supplies the game's display text: it picks a language from the device locale, loads that
 * language's strings from a bundled resource file, and answers lookups by numeric index. Most
 * indices read from the loaded array, while menu labels, a few fixed entries and a pause hint come
 * from values built into the code. The constructor runs the locale lookup and the load, so a new
 * instance is ready to use; closeStreams may be called once loading is done.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/** Grabs the text to be displayed from a per-language resource file
 *   and from built-in menu labels
 */
public class LocalizedText {
    /**
     * Raw resource stream for the current text file; it stays open after loadText until
     * closeStreams is called.
     */
    InputStream textStream;
    DataInputStream textReader;
    int language = 0;
    /**
     * Filled by loadText; any slot a failed read never reached stays null.
     */
    String[] strings;
    /**
     * Slot order matches the codes returned by localeToIndex, so a language code can index this
     * array directly.
     */
    String[] languageNames = new String[5];

    public LocalizedText() {
        languageNames[0] = "English";
        languageNames[1] = "Français";
        languageNames[2] = "Italiano";
        languageNames[3] = "Deutsch";
        languageNames[4] = "Español";

        language = 0;

        // Obtain the user's language, falling back to English
        language = localeToIndex(System.getProperty("microedition.locale"));
        // When the locale is unknown, localeToIndex sets the field to -1, and setLanguage(0)
        // overwrites it, so loadText below receives 0 instead of -1.
        if (language > -1)
        {
            setLanguage(language);
        }
        else
        {
            setLanguage(0);
        }

        // Load the appropriate language text file
        loadText(language);
    }

    /** Actually load the text file 
    @param lang Language to be loaded onto memory
    */
    public void loadText(int lang)
    {
        int i = 0;

        // Holds 109 entries, matching getString's fallback range: indices 1 to 109 map to slots 0
        // to 108.
        strings = new String[109];

        try
        {
            // The file name is built from the language code, so language 2 loads "/text2.dat".
            textStream = getClass().getResourceAsStream("/text" + lang + ".dat");
            textReader = new DataInputStream(textStream);
            }
        catch(Exception e)
        {
        }

        try
        {
            // Strings are read in file order; the first exception ends the loop silently, leaving
            // later slots null.
            for(i=0; i < strings.length;i++)
            {
                strings[i] = textReader.readUTF();
            }
        }
        catch(Exception e)
        {
        }
    }

    public void closeStreams() {
        try
        {
            textStream.close();
            textReader.close();
        }
        catch(Exception ef)
        {
        }
    }

    /**
     * Uses only the first two characters of the locale, e.g. "de-DE" gives "de" and so 3; "xx"
     * also counts as English, and null, too-short or unlisted locales give -1.
     */
    public int localeToIndex(String microLoc) {
        int result = -1;

        // The locale property may be missing on some devices
        if (microLoc == null || microLoc.length() < 2)
            return result;

        String lang = microLoc.substring(0,2);
        if(lang.equals("en") || lang.equals("xx"))
            result = 0;
        else if (lang.equals("de"))
            result = 3;
        else if (lang.equals("es"))
            result = 4;
        else if (lang.equals("fr"))
            result = 1;
        else if (lang.equals("it"))
            result = 2;

        return result;
    }

    /** Set the requested language */
    public void setLanguage(int lang) {
        language = lang;
    }

    public String getMenuLabel (int index) {
        String result = new String ();
        // Selects the table by the language field, not by a parameter; an unlisted language or
        // item number returns the empty string.
        switch(language)
        {
            case 0:
                switch(index)
                {
                    case 0: result = "resume party"; break;
                    case 1: result = "new game"; break;
                    case 2: result = "options"; break;
                    case 3: result = "instructions"; break;
                    case 4: result = "about"; break;
                    case 5: result = "high scores"; break;
                    case 6: result = "exit"; break;
                    case 7: result = "main menu"; break;
                }
                break;
            case 1:
                switch(index)
                {
                    case 0: result = "reprendre"; break;
                    case 1: result = "nouveau jeu"; break;
                    case 2: result = "options"; break;
                    case 3: result = "instructions"; break;
                    case 4: result = "de"; break;
                    case 5: result = "hauts scores"; break;
                    case 6: result = "sortie"; break;
                    case 7: result = "menu principal"; break;
                }
                break;
            case 2:
                switch(index)
                {
                    case 0: result = "riprendere"; break;
                    case 1: result = "gioco nuovo"; break;
                    case 2: result = "opzioni"; break;
                    case 3: result = "istruzioni"; break;
                    case 4: result = "circa"; break;
                    case 5: result = "alti punteggi"; break;
                    case 6: result = "uscita"; break;
                    case 7: result = "menu principale"; break;
                }
                break;
            case 3:
                switch(index)
                {
                    case 0: result = "lebenslauf"; break;
                    case 1: result = "neues spiel"; break;
                    case 2: result = "optionen"; break;
                    case 3: result = "anweisungen"; break;
                    case 4: result = "ungefähr"; break;
                    case 5: result = "spielergebnisse"; break;
                    case 6: result = "ausgang"; break;
                    case 7: result = "hauptmenü"; break;
                }
                break;
            case 4:
                switch(index)
                {
                    case 0: result = "reasuma"; break;
                    case 1: result = "juego nuevo"; break;
                    case 2: result = "opciones"; break;
                    case 3: result = "instrucciones"; break;
                    case 4: result = "acerca de"; break;
                    case 5: result = "cuentas altas"; break;
                    case 6: result = "salida"; break;
                    case 7: result = "menú principal"; break;
                }
                break;
        }

        return result;
    }

    /** Obtain correct string loaded
      @param index   String index
      @param lang    Menu item for index 0, language name (0=EN, 1=FR, 2=IT, 3=DE, 4=SP) for index 50
      @return String representation
      */
    public String getString(int index, int lang) {
        String result = new String();

        // Index 0 treats lang as a menu item number, not a language code.
        if (index == 0)
        {
            // Menu labels are built in
            result = getMenuLabel (lang);
        }
        else if (index == 50)
        {
            // Joins the stored entry at slot 49 with a language name, e.g. lang 1 appends
            // "Français"; lang must be 0 to 4.
            result = strings[49] + " " + languageNames[lang];
        }
        else if (index == 110)
        {
            // Indices 110 to 118 fall outside the loaded array and return fixed names from the
            // code.
            result = "Sam Rivera";
        }
        else if (index == 111)
        {
            result = "Jo Carter";
        }
        else if (index == 112)
        {
            result = "Lee Hart";
        }
        else if (index == 113)
        {
            result = "Dana Brooks";
        }
        else if (index == 114)
        {
            result = "Kim Walsh";
        }
        else if (index == 115)
        {
            result = "Pat Monroe";
        }
        else if (index == 116)
        {
            result = "Robin Hale";
        }
        else if (index == 117)
        {
            result = "Casey Lane";
        }
        else if (index == 118)
        {
            result = "Terry Shaw";
        }
        else if (index == 119)
        {
            // Uses the current language field and ignores lang; any language other than 0 to 3
            // gets the Spanish text.
            if (language == 0)
                result = "Press joystick to pause";
            else if (language == 1)
                result = "Joystick pour s'arrêter";
            else if (language == 2)
                result = "L'Joystick di fermare";
            else if (language == 3)
                result = "Joystick, zu pausieren";
            else
                result = "Joystick para detenerse";
        }
        else
        {
            // Shifts by one because index 0 is reserved for menu labels, so index 7 returns
            // strings[6].
            result = strings[index-1];
        }
        return result;
    }
}
