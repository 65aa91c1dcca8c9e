/*
 * Tests the organisation model pages by driving them through a signed-on WebSession and checking
 * the stored rows with SQL. Three helpers each create a hierarchy level, a location or an org
 * entity through its create form, assert the 302 redirect and read the new id back by its name.
 * The level and location ids then feed the entity helper, so an org entity test creates its levels
 * and location first. The two tests that create levels use different names (Region and Site
 * against Area and Plant), which keeps those lookups apart.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 11, the organisation model: hierarchy levels, locations and org entities are created (each
 * refused without a name), listed, edited, shown in their trees and pick pop-ups; a new end date of
 * an org entity is handed to the children ticked in the end-date check.
 */
public class ManageorgentitiesTest {

	/**
	 * Level 1 under parent "1" is a top level; passing a returned id with level 2 nests a level
	 * under it, as the Site test does.
	 */
	static String level(WebSession b, String parent, int level, String name) throws Exception {
		// The create page is loaded before the post, the same order every post in these tests
		// keeps.
		b.page("Createorghierarchylevels?org_level=" + level + "&org_parent_id=" + parent + "&level_display_name=&prev_level_id=");
		b.post("Createorghierarchylevels", b.form("Createorghierarchylevels", "org_hierarchy_name=" + name, "submit=Create"));
		// A 302 marks a stored level; the body is the failure message, so a refusal shows its
		// text.
		assertEquals(b.body, 302, b.status);
		// The id is found by name, so the name given must be one no other level in the database
		// has.
		return WebSession.queryOne("SELECT ORG_HIERARCHY_ID FROM SI_ORG_HIERARCHY_LEVELS_T WHERE ORG_HIERARCHY_NAME = ?", name);
	}

	static String location(WebSession b, String name) throws Exception {
		b.page("Createorglocations");
		b.post("Createorglocations", b.form("Createorglocations", "location_name=" + name, "location_city=" + name, "submit=Create"));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT LOCATION_ID FROM SI_ORG_LOCATIONS_T WHERE LOCATION_NAME = ?", name);
	}

	/**
	 * Parent "1" is the root, whose path name begins with SYSTEMI, as the North check shows.
	 */
	static String entity(WebSession b, String parent, String name, String level, String location) throws Exception {
		b.page("Createorgentities?org_entity_parent_id=" + parent + "&entity_display_name=&prev_entity_id=&search_name=&page=");
		// The level and location passed are ids returned by the helpers above.
		b.post("Createorgentities", b.form("Createorgentities", "org_entity_name=" + name, "org_hierarchy_id=" + level,
			"location_id=" + location, "submit=Create"));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT ORG_ENTITY_ID FROM SI_ORG_ENTITIES_T WHERE ORG_ENTITY_NAME = ?", name);
	}

	@Test
	public void hierarchyLevelsAreCreatedNestedAndEdited() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Createorghierarchylevels?org_level=1&org_parent_id=1&level_display_name=&prev_level_id=");
		// An empty name is refused with a message instead of a redirect.
		b.post("Createorghierarchylevels", b.form("Createorghierarchylevels", "org_hierarchy_name=", "submit=Create"));
		WebSession.contains(b.body, "Enter a name.");
		String region = level(b, "1", 1, "Region");
		String site = level(b, region, 2, "Site");
		WebSession.contains(b.page("Manageorghierarchylevels?org_level=1&org_parent_id=1"), ">Region</a>",
			"Manageorghierarchylevels?org_level=2&org_parent_id=" + region + "&next_level=Y");
		WebSession.contains(b.page("Manageorghierarchylevels?org_level=2&org_parent_id=" + region + "&next_level=Y"),
			"Enterprise &gt; Region</h2>", ">Site</a>");
		WebSession.contains(b.page("Orghierarchylevelspopup?parent_hier_id=" + region), "pickHierarchy('" + site + "', 'Site')");
		WebSession.contains(b.page("Orghierarchynavigtree?nodeid=" + region), ">Region</a>", ">Site</a>");

		// Region has a child level, so its edit page carries childs_exist as Y.
		b.page("Editorghierarchylevels?org_hierarchy_id=" + region + "&org_level=1&org_parent_id=1&search_name=&page=1");
		WebSession.contains(b.body, "value=\"Region\"", "name=\"childs_exist\" value=\"Y\"");
		b.post("Editorghierarchylevels", b.form("Editorghierarchylevels", "org_hierarchy_name=", "submit=Save"));
		WebSession.contains(b.body, "Enter a name.");
		b.post("Editorghierarchylevels", b.form("Editorghierarchylevels", "org_hierarchy_name=Regions", "org_hierarchy_desc=The regions",
			"submit=Save"));
		assertEquals(b.body, 302, b.status);
		// Renaming Region to Regions also rewrites the stored path of its child Site.
		assertEquals("Enterprise > Regions > Site", WebSession.queryOne("SELECT HIER_PATH_NAME FROM SI_ORG_HIERARCHY_LEVELS_T WHERE ORG_HIERARCHY_ID = ?", site));
		// The date check for Region lists its child Site as the first checkbox, check_0.
		WebSession.contains(b.page("Orgvalidatehierchilddates?init=Y&org_hierarchy_id=" + region + "&orgsonly=N&month=12&date=31&year=2030"),
			"name=\"check_0\" value=\"" + site + "\"", "<td>Site</td>");
	}

	@Test
	public void locationsAreCreatedEditedAndPicked() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Createorglocations");
		b.post("Createorglocations", b.form("Createorglocations", "location_name=", "submit=Create"));
		WebSession.contains(b.body, "Enter a name.");
		location(b, "Paris");
		String lyon = location(b, "Lyon");
		WebSession.contains(b.page("Manageorglocations"), ">Paris</a>", ">Lyon</a>");
		b.page("Editorglocations?location_id=" + lyon + "&search_name=&page=1");
		b.post("Editorglocations", b.form("Editorglocations", "location_zip=69002", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("69002", WebSession.queryOne("SELECT ZIP FROM SI_ORG_LOCATIONS_T WHERE LOCATION_ID = ?", lyon));
		WebSession.contains(b.page("Orglocationspopup"), "pickLocation('" + lyon + "', 'Lyon')");
	}

	@Test
	public void orgEntitiesAreNestedEditedAndPassTheirEndDateOn() throws Exception {
		WebSession b = WebSession.signOn();
		String region = level(b, "1", 1, "Area");
		String site = level(b, region, 2, "Plant");
		String berlin = location(b, "Berlin");
		b.page("Createorgentities?org_entity_parent_id=1&entity_display_name=&prev_entity_id=&search_name=&page=");
		b.post("Createorgentities", b.form("Createorgentities", "org_entity_name=", "submit=Create"));
		// The refused page also marks the name as required with its asterisk.
		WebSession.contains(b.body, "Enter a name.", "Name * ");
		String emea = entity(b, "1", "EMEA", region, berlin);
		String north = entity(b, emea, "North", site, berlin);
		String south = entity(b, emea, "South", site, berlin);
		assertEquals("SYSTEMI > EMEA > North", WebSession.queryOne("SELECT ORG_PATH_NAME FROM SI_ORG_ENTITIES_T WHERE ORG_ENTITY_ID = ?", north));
		WebSession.contains(b.page("Manageorgentities?org_entity_parent_id=1"), ">EMEA</a>", "Manageorgentities?org_entity_parent_id=" + emea + "&next_level=Y");
		WebSession.contains(b.page("Manageorgentities?org_entity_parent_id=" + emea + "&next_level=Y"), "SYSTEMI &gt; EMEA</h2>", ">North</a>", ">South</a>");
		WebSession.contains(b.page("Orgnavigtree?nodeid=" + emea), ">EMEA</a>", ">North</a>");
		// %25 is a URL-encoded percent sign, so this search matches every entity, South among
		// them.
		WebSession.contains(b.page("Organizationspopup?search1=%25"), "pickOrganization('" + south + "', 'South')");
		// The lowercase "sou" still finds South.
		WebSession.contains(b.page("Organizationspopup?search1=sou"), "pickOrganization('" + south + "', 'South')");
		// Searching "nor" under EMEA must list North and leave South out.
		String found = b.page("Manageorgentities?org_entity_parent_id=" + emea + "&next_level=Y&search1=nor");
		WebSession.contains(found, ">North</a>");
		assertTrue(found, !found.contains(">South</a>"));

		// the new end date of EMEA goes to the child ticked in the check, not to the other one
		WebSession.contains(b.page("Orgvalidatechilddates?init=Y&org_entity_id=" + emea + "&month=12&date=31&year=2030"),
			"name=\"check_0\" value=\"", "<td>North</td>", "<td>South</td>");
		// The test does not fix the order of the two children, so it ticks whichever row holds
		// North: if check_0 carries North's id it sends checkname_0=Y, otherwise checkname_1=Y.
		String tick = b.body.contains("name=\"check_0\" value=\"" + north + "\"") ? "checkname_0=Y" : "checkname_1=Y";
		b.post("Orgvalidatechilddates", b.form("Orgvalidatechilddates", tick, "submit=Save"));
		b.page("Editorgentities?org_entity_id=" + emea + "&search_name=&page=1&entity_display_name=&prev_entity_id=");
		WebSession.contains(b.body, "value=\"EMEA\"", "name=\"childs_exist\" value=\"Y\"");
		b.post("Editorgentities", b.form("Editorgentities", "org_entity_name=", "submit=Save"));
		WebSession.contains(b.body, "Enter a name.");
		// The end date 2030-12-31 is sent with the three flag fields the check page expects, then
		// saved on EMEA.
		b.post("Editorgentities", b.form("Editorgentities", "org_entity_name=EMEA", "end_MONTH=12", "end_DAY=31", "end_YEAR=2030",
			"lesserdateexist=Y", "greaterdatesexist=N", "parent_nulled=N", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// North, the ticked child, takes the new end date.
		assertEquals("2030-12-31", WebSession.queryOne("SELECT TO_CHAR(END_DATE, 'YYYY-MM-DD') FROM SI_ORG_ENTITIES_T WHERE ORG_ENTITY_ID = ?", north));
		// South was not ticked, so its end date stays null.
		assertEquals(null, WebSession.queryOne("SELECT END_DATE FROM SI_ORG_ENTITIES_T WHERE ORG_ENTITY_ID = ?", south));
	}
}
