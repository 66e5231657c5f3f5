/*
 * Splits a path string into the base name and extension of its last segment, using the directory
 * and extension separator characters the caller chooses; each method rescans the stored path.
 */
package com.minezo.strongbox.path;

public class PathSplitter
{
    private String path;
    
    private char dirSeparator;
    private char extSeparator;
    
    public PathSplitter(String path, char dirSeparator, char extSeparator)
    {
        this.path = path;
        this.dirSeparator = dirSeparator;
	    this.extSeparator = extSeparator;
    }
    
    public String extension()
    {
        int exti = path.lastIndexOf(extSeparator);
        
        int diri = path.lastIndexOf(dirSeparator);
        
        // A separator counts only if it sits after the last directory separator: "a/b.txt" gives
        // ".txt" with the dot included, while "a.d/b" gives "" because exti 1 is less than diri 3.
        return ((exti != -1) && (exti >= diri)) ? path.substring(exti) : "";
    }
    
    public String baseName()
    {
        int exti = path.lastIndexOf(extSeparator);
        
        int diri = path.lastIndexOf(dirSeparator);
        
        String retBaseName;
        
        if ((exti != -1) && (exti >= diri))
        {
            // When there is no directory separator, diri is -1, so diri + 1 starts the name at
            // index 0; "b.txt" gives "b", and "x/.rc" gives "".
            retBaseName = path.substring(diri + 1, exti);
        }
        else
        {
            retBaseName = path.substring(diri + 1);
        }
        
        return retBaseName;
    }
}
