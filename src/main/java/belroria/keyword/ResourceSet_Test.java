/*
 * Tests parsing of one inline resource_set document holding a single resource with two keywords
 * blocks. The tests check attributes, the number of keyword sets and sequences, and whether a
 * sequence matches a given word. setUp reparses the XML before every test, so the tests share no
 * parsed state.
 */
package belroria.keyword;

import java.util.List;

import junit.framework.TestCase;

public class ResourceSet_Test extends TestCase {

	/**
	 * Each keywords body is a comma-separated list; the tests expect the first list to give more
	 * than one sequence, and the second item of the second list to match "testsequence".
	 */
	static String testXML = "<resource_set type='video'>"
		+ "     <resource title='Using Advanced Algebra'  key='1234'>"
		+ "        <keywords>"
		+ "           algebra, using algebra, adv.* algebra"
		+ "       </keywords>"
		+ "       <keywords>"
		+ "           more algebra, testsequence, more  using algebra, adv.* algebra"
		+ "       </keywords>" 
		+ "    </resource>" 
		+ "</resource_set>";


	public ResourceSet _resourceSet;

	public ResourceSet_Test(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		_resourceSet = ResourceSet.parseXML(testXML);
		assertNotNull(_resourceSet);
	}

	public void testGetResourceObjects() throws Exception {
		List<Resource> resources = _resourceSet.getResources();
		// This is the Java assert statement rather than assertTrue, so it is checked only when the
		// JVM runs with assertions enabled.
		assert (resources.size() > 0);
	}

	public void testResourceKey() throws Exception {
		List<Resource> resources = _resourceSet.getResources();
		Resource res = resources.get(0);
		assertTrue(res.getKey() != null);
	}

	public void testResourceTitle() throws Exception {
		List<Resource> resources = _resourceSet.getResources();
		Resource res = resources.get(0);
		assertTrue(res.getTitle() != null);
	}

	public void testResourceKeyWords() throws Exception {
		List<Resource> resources = _resourceSet.getResources();
		Resource res = resources.get(0);
		List<ResourceKeyWordSet> keywordSets = res.getKeyWordSets();
		assertTrue(keywordSets.size() > 1);
	}

	public void testResourceKeyWordValues() throws Exception {
		List<Resource> resources = _resourceSet.getResources();
		Resource res = resources.get(0);
		List<ResourceKeyWordSet> keywordSets = res.getKeyWordSets();
		List<KeyWordSequence> keyWordValues = keywordSets.get(0).getKeyWordSequences();
		assertTrue(keyWordValues.size() > 1);
	}

	public void testResourceKeyWord2ndValues() throws Exception {
		ResourceKeyWordSet set = _resourceSet.getResources().get(0).getKeyWordSets()
				.get(1);
		// Index 1 of the second set is the sequence built from "testsequence", the second
		// comma-separated item in that block.
		KeyWordSequence sequence = set.getKeyWordSequences().get(1);
		assertTrue(sequence.containsKeyWord("testsequence"));
	}
}
