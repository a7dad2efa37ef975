/*
 * Maps crm company rows to Company through ConnectionHelper, which opens and closes a connection
 * for each call. Reads share read; update and delete bind the previous version's values into the
 * WHERE clause, so a changed or deleted row matches nothing and the zero count becomes
 * ConcurrencyException.
 */
package samples.crm;

import samples.flexcab.ConnectionHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Companies in the crm database. Update and delete apply only while the stored row still equals
 * the previous version; otherwise they throw ConcurrencyException.
 */
public class CompanyDAO
{
    public Company getCompany(Integer companyId)
    {
        // A null id matches no row under SQL equality, so the result is then null.
        List list = ConnectionHelper.query("crm", "SELECT * FROM company WHERE company_id = ?",
                CompanyDAO::read, companyId);
        return list.isEmpty() ? null : (Company) list.get(0);
    }

    /** Companies whose name and industry hold the given texts; a null text matches any. */
    public List findCompanies(String name, String industry)
    {
        // POSITION of an empty string is 1, so a null text, sent as empty, matches every row;
        // COALESCE lets a null industry match too.
        return ConnectionHelper.query("crm", "SELECT * FROM company WHERE POSITION(? IN name) > 0"
                + " AND POSITION(? IN COALESCE(industry, '')) > 0 ORDER BY company_id", CompanyDAO::read,
                name == null ? "" : name, industry == null ? "" : industry);
    }

    public void create(Company company)
    {
        // The generated key replaces whatever id the company held.
        company.setCompanyId(ConnectionHelper.insert("crm", "INSERT INTO company (name, industry) VALUES (?, ?)",
                company.getName(), company.getIndustry()));
    }

    public void update(Company newVersion, Company prevVersion, List changes) throws ConcurrencyException
    {
        // IS NOT DISTINCT FROM makes a null stored industry equal a null previous one; the CAST
        // gives that parameter a type.
        if (ConnectionHelper.execute("crm", "UPDATE company SET name = ?, industry = ? WHERE company_id = ?"
                + " AND name = ? AND industry IS NOT DISTINCT FROM CAST(? AS VARCHAR(100))",
                newVersion.getName(), newVersion.getIndustry(), prevVersion.getCompanyId(),
                prevVersion.getName(), prevVersion.getIndustry()) == 0)
            throw new ConcurrencyException();
    }

    public void delete(Company prevVersion) throws ConcurrencyException
    {
        if (ConnectionHelper.execute("crm", "DELETE FROM company WHERE company_id = ?"
                + " AND name = ? AND industry IS NOT DISTINCT FROM CAST(? AS VARCHAR(100))",
                prevVersion.getCompanyId(), prevVersion.getName(), prevVersion.getIndustry()) == 0)
            throw new ConcurrencyException();
    }

    /**
     * Package-private so EmployeeDAO can read the company columns of its join.
     */
    static Company read(ResultSet rs) throws SQLException
    {
        Company company = new Company();
        company.setCompanyId(rs.getInt("company_id"));
        company.setName(rs.getString("name"));
        company.setIndustry(rs.getString("industry"));
        return company;
    }
}
