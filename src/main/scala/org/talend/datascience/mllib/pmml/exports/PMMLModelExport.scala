package org.talend.datascience.mllib.pmml.exports

import org.dmg.pmml.{Header, PMML}
import org.jpmml.schema.Version

trait PMMLModelExport {

  /**
   * The PMML document that an export fills; it starts with an empty Header.
   */
  val pmml: PMML = new PMML(Version.PMML_4_2.getVersion, new Header, null)
}
