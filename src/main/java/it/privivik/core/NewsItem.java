package it.privivik.core;

/**
 * Holder for one feed entry. Fields start as empty strings so the parser can append text to them
 * directly.
 */
public class NewsItem {

    private String title="";	//Titolo della notizia
    private String description="";	//Testo della notizia
    private String link="";		//Indirizzo del sito
    private String author="";	//Autore della notizia
    private String pubDate="";	//Data della notizia
 
    //getter and setter for each field
 
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public String getPubDate() {
        return pubDate;
    }
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
 
    @Override
    public String toString() {
        // toString yields only the title.
        return this.title;
    }
}
