package evriro.gsqlparser.examples;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.dlineage.dataflow.metadata.sqlenv.SQLEnvMetadataAnalyzer;
import evriro.gsqlparser.dlineage.dataflow.model.SqlInfo;
import evriro.gsqlparser.dlineage.dataflow.sqlenv.SQLEnvParser;
import evriro.gsqlparser.dlineage.util.XML2Model;
import evriro.gsqlparser.sqlenv.TSQLEnv;

/**
 * Builds a SQL server env from a DDL file and a sqlflow metadata file, and prints its dataflow as
 * XML. The files are the arguments, by default the two beside this example.
 */
public class SQLEnvExample {

    public static void main(String[] args) {
        // With no arguments the two sample files are read, by paths relative to the working
        // directory.
        String[] files = args.length > 0 ? args : new String[]{"examples/sample.sql", "examples/sample-metadata.json"};
        SqlInfo[] infos = new SqlInfo[files.length];
        // Only the file name is set, so each input's text stays null here.
        for (int i = 0; i < files.length; i++) {
            infos[i] = new SqlInfo();
            infos[i].setFileName(files[i]);
        }
        TSQLEnv[] envs = new SQLEnvParser(null, "sales", "dbo").parseSQLEnv(EDbVendor.dbvmssql, infos);
        // Each returned env is analyzed and printed as its own XML document.
        for (TSQLEnv env : envs) {
            System.out.println(XML2Model.saveXML(new SQLEnvMetadataAnalyzer(true).analyzeMetadata(EDbVendor.dbvmssql, env)));
        }
    }
}
