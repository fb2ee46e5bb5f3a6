/*
 * SAX handler that turns RSS-style item elements into NewsItem objects. startElement creates a new
 * item on an item tag and raises one flag for each known child tag. characters appends text to the
 * field whose flag is raised, and endElement adds the finished item to the list and lowers the
 * flags. Tag names are matched case-insensitively on qName.
 */
package it.privivik.core;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFeedParser extends DefaultHandler{
	
	private static final String TAG = NewsFeedParser.class.getSimpleName();
	
	// inner variables
    private List items; 
    /**
     * characters checks these in a fixed order, so if two are raised at once, title wins over
     * description, then link, author and pubDate.
     */
    private boolean inTitle,inLink,inDescription,inAuthor,inPubDate;
    private NewsItem currentItem;
 
    //list getter
    public List getItems() {
        return this.items;
    }
 
    public NewsFeedParser(){
        this.items = new ArrayList();
    }   
 
    //called when parsing text
    public void characters(char[] ch, int start, int length){
        String cdata = new String(ch, start, length);
        // Text outside an item, such as a channel-level title, is dropped because currentItem is
        // null there.
        if(this.inTitle){
            if(currentItem!=null){
                // Text is appended rather than set because SAX may split one text node across
                // several characters calls.
                currentItem.setTitle(currentItem.getTitle()+cdata);
            }
        }else if(this.inDescription){
            if(currentItem!=null){
                currentItem.setDescription(currentItem.getDescription()+cdata);
            }
        }else if(this.inLink){
            if(currentItem!=null){
                currentItem.setLink(currentItem.getLink()+cdata);
            }
        }else if(this.inAuthor){
            if(currentItem!=null){
                currentItem.setAuthor(currentItem.getAuthor()+cdata);
            }
        }else if(this.inPubDate){
            if(currentItem!=null){
                currentItem.setPubDate(currentItem.getPubDate()+cdata);
            }
        }
    }
 
    //called when parsing a closing tag
    public void endElement(String namespaceURI, String localName, String qName){
        if("item".equalsIgnoreCase(qName)){
            // A closing item with no matching opening one adds null to the list.
            items.add(currentItem);
            currentItem = null;
            return;
        }
        if("title".equalsIgnoreCase(qName)){
            inTitle= false;
            return;
        }
        if("description".equalsIgnoreCase(qName)){
            inDescription= false;
            return;
        }
        if("link".equalsIgnoreCase(qName)){
            inLink= false;
            return;
        }
        if("author".equalsIgnoreCase(qName)){
            inAuthor= false;
            return;
        }
        if("pubDate".equalsIgnoreCase(qName)){
            inPubDate= false;
            return;
        }
    }

    //called when parsing an opening tag
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // An item that opens before the previous one closes replaces it, so the unfinished one is
        // lost.
        if("item".equalsIgnoreCase(qName))
        	currentItem = new NewsItem();
        else if("title".equalsIgnoreCase(qName))
        	inTitle= true;
        else if("description".equalsIgnoreCase(qName))
        	inDescription= true;
        else if("link".equalsIgnoreCase(qName))
        	inLink= true;
        else if("author".equalsIgnoreCase(qName))
        	inAuthor= true;
        else if("pubDate".equalsIgnoreCase(qName))
        	inPubDate= true;
    }

}
