package evriro.gsqlparser.dlineage.dataflow.metadata;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.model.xml.dataflow;

/**
 * Turns database metadata of type T into a dataflow model.
 */
public interface MetadataAnalyzer<T> {

    /**
     * One call turns one metadata object into one dataflow.
     */
    dataflow analyzeMetadata(EDbVendor vendor, T metadata);
}
