/*
 * A plain bean for one crm company row, with no checks in its setters; CompanyDAO fills it from
 * company_id, name and industry.
 */
package samples.crm;

public class Company
{
    private int companyId;
    private String name;
    private String industry;

    public int getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(int companyId)
    {
        this.companyId = companyId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIndustry()
    {
        return industry;
    }

    public void setIndustry(String industry)
    {
        this.industry = industry;
    }

    public String toString()
    {
        // A null name or industry prints as null; the tests compare fill results with this text.
        return "Company(" + companyId + ", " + name + ", " + industry + ")";
    }
}
