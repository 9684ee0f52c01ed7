// Stand-in for the AIR runtime's FREExtension (a host program, not rebuilt): the interface that the
// runtime loads through the initializer named in extension.xml.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
