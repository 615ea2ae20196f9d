/*
 * Tests HQuerySpecificationBuilder and HQuerySimpleSpecification against an in-memory H2 database
 * that Hibernate builds once per class and fills with two teams and five players. Each test builds
 * a Specification from a parameter map, runs it through one shared SimpleJpaRepository, and
 * compares the matching players' names in sorted order. The tests only query the shared data, so
 * they do not depend on each other's results.
 */
package com.caltalix.apollo.core.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltalix.apollo.core.entity.Pagination;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

public class HQuerySpecificationBuilderTest {
	@Entity
	public static class Team {
		@Id
		@GeneratedValue
		public Long id;
		public String name;
	}

	@Entity
	public static class Player {
		@Id
		@GeneratedValue
		public Long id;
		public String name;
		public Integer age;
		@ManyToOne
		public Team team;
	}

	private static SimpleJpaRepository<Player, Long> players;

	@BeforeClass
	public static void createDatabase() {
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		// With DB_CLOSE_DELAY=-1, H2 keeps the in-memory database alive after connections close,
		// so the rows persisted here are still there for the tests.
		factory.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:hquery;DB_CLOSE_DELAY=-1"));
		// Scanning this test's own package maps the nested Team and Player entities, and
		// create-drop makes Hibernate generate the schema for them.
		factory.setPackagesToScan(HQuerySpecificationBuilderTest.class.getPackage().getName());
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		factory.setJpaPropertyMap(Map.of("hibernate.hbm2ddl.auto", "create-drop"));
		// afterPropertiesSet builds the EntityManagerFactory, so it has to run before getObject is
		// called.
		factory.afterPropertiesSet();
		EntityManager em = factory.getObject().createEntityManager();

		// All rows go in as one transaction. Dan is given no team, so team joins cannot match him.
		em.getTransaction().begin();
		Team red = team(em, "Red");
		Team blue = team(em, "Blue");
		player(em, "Ann", 25, red);
		player(em, "Bob", 35, red);
		player(em, "Jenny", 41, blue);
		player(em, "Carl", 30, blue);
		player(em, "Dan", 50, null);
		em.getTransaction().commit();
		// The repository keeps this EntityManager for every test in the class.
		players = new SimpleJpaRepository<>(Player.class, em);
	}

	private static Team team(EntityManager em, String name) {
		Team team = new Team();
		team.name = name;
		em.persist(team);
		return team;
	}

	private static void player(EntityManager em, String name, Integer age, Team team) {
		Player player = new Player();
		player.name = name;
		player.age = age;
		player.team = team;
		em.persist(player);
	}

	/**
	 * Sorting the names makes the assertions independent of the order the query returns rows in.
	 */
	private static List<String> names(List<Player> found) {
		return found.stream().map(p -> p.name).sorted().collect(Collectors.toList());
	}

	/**
	 * Builds a one-condition spec that reads its value from parameter "v". The last flag joins a
	 * condition with OR when true, as the chained test shows, so it has no effect on a lone
	 * condition.
	 */
	private static List<String> find(Map<String, ?> params, String key, String operation) {
		return names(players.findAll(new HQuerySpecificationBuilder<Player>(params).append(key, operation, "v", false).build()));
	}

	@Test
	public void simpleOperations() {
		assertEquals(List.of("Bob"), find(Map.of("v", "Bob"), "name", "="));
		// "nn" matches inside both "Ann" and "Jenny", so LIKE works as a contains match on the
		// value.
		assertEquals(List.of("Ann", "Jenny"), find(Map.of("v", "nn"), "name", "LIKE"));
		// The string "35" is compared with the Integer age. The result holds Jenny (41) and Dan
		// (50) but not Bob (35), so ">" is strict.
		assertEquals(List.of("Dan", "Jenny"), find(Map.of("v", "35"), "age", ">"));
		assertEquals(List.of("Ann", "Carl"), find(Map.of("v", List.of("Ann", "Carl")), "name", "IN"));
		// A String value picks the valueField constructor.
		assertEquals(List.of("Bob"), names(players.findAll(new HQuerySimpleSpecification<Player>(new HQuerySimpleCriteria("name", "=", "Bob")))));
	}

	@Test
	public void joinsAndChainsLeftToRight() {
		Map<String, String> params = Map.of("team", "Blue", "age", "40", "name", "Ann");
		HQuerySpecificationBuilder<Player> builder = new HQuerySpecificationBuilder<>(params);
		// The five-argument form joins through the team attribute and compares the joined name.
		// Blue holds Carl and Jenny.
		assertEquals(List.of("Carl", "Jenny"), names(players.findAll(builder.append("team", "name", "=", "team", false).build())));

		// (age > 40 and team = Blue) or name = Ann
		builder = new HQuerySpecificationBuilder<>(params);
		// Conditions combine left to right. age > 40 keeps Jenny and Dan, AND team Blue leaves
		// Jenny, and OR name Ann adds Ann.
		Specification<Player> spec = builder.append("age", ">", "age", false).append("team", "name", "=", "team", false)
				.append("name", "=", "name", true).build();
		assertEquals(List.of("Ann", "Jenny"), names(players.findAll(spec)));
	}

	@Test
	public void missingOrEmptyParametersAddNoCondition() {
		HQuerySpecificationBuilder<Player> builder = new HQuerySpecificationBuilder<>(Map.of("empty", ""));
		// An empty value and an absent key both add no condition, and a builder with no conditions
		// returns null from build.
		assertNull(builder.append("name", "=", "empty", false).append("name", "=", "missing", true).build());
	}

	@Test
	public void paginationCopiesThePage() {
		Specification<Player> spec = new HQuerySpecificationBuilder<Player>(Map.of("v", "20")).append("age", ">", "v", false).build();
		// Every player is over 20. Sorted by name, the list is Ann, Bob, Carl, Dan, Jenny.
		// Zero-based page 1 with size 2 is Carl and Dan, and 5 records give 3 pages once the count
		// is rounded up. getPage keeps the zero-based index.
		Pagination<Player> page = Pagination.from(players.findAll(spec, PageRequest.of(1, 2, Sort.by("name"))));
		assertEquals(1, page.getPage());
		assertEquals(2, page.getSize());
		assertEquals(3, page.getTotalPage());
		assertEquals(5, page.getTotalRecord());
		assertEquals(List.of("Carl", "Dan"), names(page.getRecords()));
	}
}
