/*
 * Makes a simplified copy of a lineage model in which every flow that passed through a result set
 * becomes a direct flow between the nodes that remain. getSimpleDataflow deep-copies the model and
 * indexes its fdd relationships by the column they feed. It then rewrites the sources of each
 * remaining relationship through collectSources, which walks those feeds recursively. The option
 * is created with the analyzer and only receives the vendor in the constructor.
 */
package evriro.gsqlparser.dlineage;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.model.Option;
import evriro.gsqlparser.dlineage.dataflow.model.xml.dataflow;
import evriro.gsqlparser.dlineage.dataflow.model.xml.relationship;
import evriro.gsqlparser.dlineage.dataflow.model.xml.sourceColumn;
import evriro.gsqlparser.dlineage.dataflow.model.xml.table;
import evriro.gsqlparser.dlineage.util.XML2Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lineage analyzer of a SQL text for a vendor; it holds the option of its runs and simplifies
 * dataflows.
 */
public class DataFlowAnalyzer {

    /**
     * getOption returns this same object, so a caller's changes to it apply to this analyzer's
     * runs.
     */
    private Option option = new Option();

    public DataFlowAnalyzer(String sql, EDbVendor vendor, boolean simpleOutput) {
        option.setVendor(vendor);
    }

    public Option getOption() {
        return option;
    }

    /**
     * A copy of df without result sets: a source that is a result-set column is replaced by the
     * sources of the fdd relationships into that column, followed until no result-set column is
     * left; relationships into result sets are dropped. df is left as it was.
     */
    public dataflow getSimpleDataflow(dataflow df, boolean simple) {
        // Saving to XML and loading the text back gives a copy that shares no objects with df, so
        // the setSources and clear calls below cannot reach df.
        dataflow copy = XML2Model.loadXML(dataflow.class, XML2Model.saveXML(df));
        // Nodes are told apart only by id here, because relationships point at nodes through
        // parent_id strings, not object references.
        Set<String> resultSetIds = new HashSet<String>();
        for (table resultSet : copy.getResultsets()) {
            resultSetIds.add(resultSet.getId());
        }
        Map<String, List<relationship>> feeds = new HashMap<String, List<relationship>>();
        for (relationship r : copy.getRelationships()) {
            if ("fdd".equals(r.getType()) && r.getTarget() != null) {
                // The key has the form parent id, colon, column id, the same form collectSources
                // builds for a source, so target "12" column "15" and a source with parent "12" id
                // "15" both give "12:15".
                String key = r.getTarget().getParent_id() + ":" + r.getTarget().getId();
                // Several fdd relationships can feed one column; each one's sources are followed.
                if (!feeds.containsKey(key)) {
                    feeds.put(key, new ArrayList<relationship>());
                }
                feeds.get(key).add(r);
            }
        }
        List<relationship> kept = new ArrayList<relationship>();
        for (relationship r : copy.getRelationships()) {
            // A relationship without a target, or one that feeds a result set, is dropped; its
            // flow survives only through the sources it lends to others.
            if (r.getTarget() == null || resultSetIds.contains(r.getTarget().getParent_id())) {
                continue;
            }
            List<sourceColumn> sources = new ArrayList<sourceColumn>();
            for (sourceColumn source : r.getSources()) {
                // Each top-level source gets its own visited set, while the shared sources list
                // removes duplicates across all of them.
                collectSources(source, feeds, resultSetIds, sources, new HashSet<String>());
            }
            // A relationship whose sources all led into result sets with no feeds, or only into
            // cycles, is dropped; one that had no sources to begin with is kept.
            if (sources.isEmpty() && !r.getSources().isEmpty()) {
                continue;
            }
            r.setSources(sources);
            kept.add(r);
        }
        copy.setRelationships(kept);
        // The result sets are cleared only after the loop, because resultSetIds was built from
        // them first.
        copy.getResultsets().clear();
        return copy;
    }

    private void collectSources(sourceColumn source, Map<String, List<relationship>> feeds, Set<String> resultSetIds,
                                List<sourceColumn> sources, Set<String> visited) {
        String key = source.getParent_id() + ":" + source.getId();
        // A column outside a result set is kept as it is, unless an earlier source with the same
        // key is already in the list.
        if (!resultSetIds.contains(source.getParent_id())) {
            for (sourceColumn s : sources) {
                if (key.equals(s.getParent_id() + ":" + s.getId())) {
                    return;
                }
            }
            sources.add(source);
        } else if (visited.add(key) && feeds.containsKey(key)) {
            for (relationship feed : feeds.get(key)) {
                for (sourceColumn s : feed.getSources()) {
                    collectSources(s, feeds, resultSetIds, sources, visited);
                }
            }
        }
    }
}
