/*
 * Carries the mandator details reported for one signature: three strings and a direct flag, set
 * only through setters. The strings stay null and direct stays false until assigned.
 */
package ch.admin.suis.validator.rest.to.response;

public class ReportMandator {

    private String mandant;
    private String description;
    private String link;
    private boolean direct;

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getMandant() {
        return mandant;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMandant(String mandant) {
        this.mandant = mandant;
    }

}
