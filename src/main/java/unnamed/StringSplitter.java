/*
 * Splits a string on every occurrence of a separator, all at once in the constructor, into a queue
 * that nextToken drains from the front. Adjacent or trailing separators give empty tokens: "a,,b,"
 * split on "," yields "a", "", "b", "". A null argument leaves no tokens, and nextToken then
 * returns null.
 */
package unnamed;

import java.util.Vector;

public final class StringSplitter{
    private Vector vRet;
  
  public StringSplitter(String sOrig, String sSep){
        vRet = new Vector();
        try{
        if(sOrig == null || sSep == null)return ;
        String sLocal = sOrig;
        int iPos = -1;
        while(true){
            if((iPos = sLocal.indexOf(sSep)) == -1){
                vRet.addElement(sLocal);
                break;
            }
            vRet.addElement(sLocal.substring(0, iPos));
            sLocal = sLocal.substring(iPos + sSep.length());
        }
        }catch(Exception ignored){}
    }

    public final boolean hasMore(){
        if(vRet == null) return false;
        if(vRet.isEmpty()) return false;
        return true;
    }

    public final String nextToken(){
        String sRet = null;
        if(vRet.size()>0){
            sRet = (String)vRet.firstElement();
            vRet.removeElementAt(0);
        }
        return sRet;
    }
}
