/*
 * Generates, for each class marked with Config, a companion wrapper class that implements
 * GeneratedConfig, owns one instance of the marked class, and persists it as pretty-printed JSON
 * in the Fabric config directory through Gson. Every builder below walks the same field list from
 * configFields and recurses into fields marked Group, extending a Java access path such as
 * "data.visuals" as it goes, so schema nodes, save, load and clamp code all address the same
 * nested fields. In the generated class, the constructor calls load, which first copies lists into
 * mutable ones, then reads the file, clamps and saves again. save always clamps before it writes.
 */
package net.valnoren.thighfigured.config.processor;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;

import net.valnoren.thighfigured.config.annotation.Config;
import net.valnoren.thighfigured.config.annotation.ConfigScreen;
import net.valnoren.thighfigured.config.annotation.Group;
import net.valnoren.thighfigured.config.annotation.Ranged;
import net.valnoren.thighfigured.config.annotation.Restart;
import net.valnoren.thighfigured.config.annotation.ScreenExcluded;
import net.valnoren.thighfigured.config.annotation.Section;

/**
 * Only Config is listed, so this processor is offered that annotation alone, and returning true
 * from process claims it for the round.
 */
@SupportedAnnotationTypes("net.valnoren.thighfigured.config.annotation.Config")
@SupportedSourceVersion(SourceVersion.RELEASE_25)
public class ConfigProcessor extends AbstractProcessor {

    /**
     * Types of the runtime library, referred to only by name so that the generated source can
     * import them.
     */
    private static final ClassName SCHEMA_NODE = ClassName.get("net.valnoren.thighfigured.config.schema", "SchemaNode");
    private static final ClassName SCHEMA_SECTION = ClassName.get("net.valnoren.thighfigured.config.schema", "SchemaSection");
    private static final ClassName SCHEMA_OPTION = ClassName.get("net.valnoren.thighfigured.config.schema", "SchemaOption");
    private static final ClassName SCHEMA_GROUP = ClassName.get("net.valnoren.thighfigured.config.schema", "SchemaGroup");
    private static final ClassName SCHEMA_LIST = ClassName.get("net.valnoren.thighfigured.config.schema", "SchemaList");
    private static final ClassName RESTART_TYPE = ClassName.get("net.valnoren.thighfigured.config.schema", "RestartType");
    private static final ClassName GENERATED_CONFIG = ClassName.get("net.valnoren.thighfigured.config", "GeneratedConfig");
    private static final ClassName CONFIG_REGISTRY = ClassName.get("net.valnoren.thighfigured.config", "ConfigRegistry");
    private static final ClassName CONFIG_COLOR = ClassName.get("net.valnoren.thighfigured.config", "ConfigColor");
    private static final ClassName BIG_INTEGER = ClassName.get("java.math", "BigInteger");

    /**
     * Gson, Fabric Loader and NIO types that only the generated wrapper uses.
     */
    private static final ClassName JSON_OBJECT = ClassName.get("com.google.gson", "JsonObject");
    private static final ClassName JSON_ARRAY = ClassName.get("com.google.gson", "JsonArray");
    private static final ClassName JSON_ELEMENT = ClassName.get("com.google.gson", "JsonElement");
    private static final ClassName GSON_TYPE = ClassName.get("com.google.gson", "Gson");
    private static final ClassName GSON_BUILDER = ClassName.get("com.google.gson", "GsonBuilder");
    private static final ClassName FABRIC_LOADER = ClassName.get("net.fabricmc.loader.api", "FabricLoader");
    private static final ClassName PATH = ClassName.get("java.nio.file", "Path");
    private static final ClassName FILES = ClassName.get("java.nio.file", "Files");

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // The generated wrapper carries only Override and SuppressWarnings annotations, so it
        // never triggers another generation in a later round.
        for (Element element : roundEnv.getElementsAnnotatedWith(Config.class)) {
            // Config on an interface, enum or record is skipped without any diagnostic.
            if (element.getKind() != ElementKind.CLASS) continue;
            TypeElement configElement = (TypeElement) element;
            try {
                generateWrapper(configElement);
            } catch (IOException e) {
                // Only an IOException from writing the source file becomes an error attached to
                // the class; other exceptions, such as a NumberFormatException from parseHexColor,
                // are not caught here.
                processingEnv.getMessager().printMessage(
                        Diagnostic.Kind.ERROR,
                        "Failed to generate config wrapper: " + e.getMessage(),
                        configElement);
            }
        }
        // The annotation is claimed even when nothing was generated.
        return true;
    }

    /**
     * Reads both annotations, turns them into constant-returning methods, then assembles schema,
     * clampValues, save, load, the constructor and the accessors into one class, and writes it to
     * the source's package through the Filer.
     */
    private void generateWrapper(TypeElement configElement) throws IOException {
        Config configAnnotation = configElement.getAnnotation(Config.class);
        ConfigScreen screenAnnotation = configElement.getAnnotation(ConfigScreen.class);

        String modId = configAnnotation.modId();
        // A blank fileName falls back to the modId, so modId "foo" with no fileName gives the file
        // "foo.json".
        String fileName = configAnnotation.fileName().isBlank() ? modId : configAnnotation.fileName();
        // An empty or absent ConfigScreen modId leaves the registry id equal to the Config modId.
        String registryModId = (screenAnnotation != null && !screenAnnotation.modId().isEmpty())
                ? screenAnnotation.modId() : modId;
        // The default colour applies only when ConfigScreen is absent; when it is present, its
        // accentColor value is parsed as it stands.
        String accentColorHex = screenAnnotation != null ? screenAnnotation.accentColor() : "#E8B339";
        int accentColorValue = parseHexColor(accentColorHex);

        ClassName sourceClassName = ClassName.get(configElement);
        // With no wrapperName, a source class MyConfig yields MyConfigWrapper in the same package.
        String wrapperName = configAnnotation.wrapperName().isEmpty()
                ? sourceClassName.simpleName() + "Wrapper"
                : configAnnotation.wrapperName();
        ClassName wrapperClassName = ClassName.get(sourceClassName.packageName(), wrapperName);

        // List<SchemaNode>, the return type of schema.
        ParameterizedTypeName schemaListType = ParameterizedTypeName.get(
                ClassName.get(List.class), SCHEMA_NODE);

        MethodSpec modIdMethod = MethodSpec.methodBuilder("modId")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(String.class)
                .addStatement("return $S", modId)
                .build();

        MethodSpec registryModIdMethod = MethodSpec.methodBuilder("registryModId")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(String.class)
                .addStatement("return $S", registryModId)
                .build();

        MethodSpec fileNameMethod = MethodSpec.methodBuilder("fileName")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(String.class)
                .addStatement("return $S", fileName)
                .build();

        // For modId "foo" this returns "text.config.foo.title".
        MethodSpec titleKeyMethod = MethodSpec.methodBuilder("titleTranslationKey")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(String.class)
                .addStatement("return $S", "text.config." + modId + ".title")
                .build();

        // The fallback title comes from the file name, so "myMod" becomes "My Mod".
        MethodSpec titleFallbackMethod = MethodSpec.methodBuilder("titleFallback")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(String.class)
                .addStatement("return $S", formatName(fileName))
                .build();

        // "%06X" pads to six upper-case hex digits, so 0x00FF00 is emitted as "return 0x00FF00"
        // and not as "0xFF00".
        MethodSpec accentColorMethod = MethodSpec.methodBuilder("accentColor")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(int.class)
                .addStatement("return 0x$L", String.format("%06X", accentColorValue))
                .build();

        // The unchecked suppression covers the double casts that list getters use to hand a
        // List<Object> to the schema.
        MethodSpec.Builder schemaMethod = MethodSpec.methodBuilder("schema")
                .addAnnotation(Override.class)
                .addAnnotation(AnnotationSpec.builder(SuppressWarnings.class)
                        .addMember("value", "$S", "unchecked")
                        .build())
                .addModifiers(Modifier.PUBLIC)
                .returns(schemaListType);

        // Default getters read this separate, freshly built instance, so they report the values
        // set by the class's field initializers and not the current ones; each call to schema
        // builds a new one.
        schemaMethod.addStatement("$T defaults = new $T()", sourceClassName, sourceClassName);
        schemaMethod.addStatement("$T nodes = new $T<>()", schemaListType, ArrayList.class);
        // "data" and "defaults" are the roots that nested getters extend, e.g.
        // "data.visuals.scale" and "defaults.visuals.scale".
        for (CodeBlock node : buildSchemaNodes(configElement, "data", "defaults", "", modId)) {
            schemaMethod.addStatement("nodes.add($L)", node);
        }
        schemaMethod.addStatement("return nodes");

        // Private, and called only from the generated save and load.
        MethodSpec.Builder clampMethod = MethodSpec.methodBuilder("clampValues")
                .addModifiers(Modifier.PRIVATE)
                .returns(void.class);
        for (CodeBlock statement : buildClampStatements(configElement, "data", "")) {
            clampMethod.addCode(statement);
        }

        MethodSpec.Builder saveMethod = MethodSpec.methodBuilder("save")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(void.class);
        // Clamping comes before serializing, so a value pushed out of range through a setter is
        // written back within its bounds.
        saveMethod.addStatement("clampValues()");
        saveMethod.beginControlFlow("try");
        saveMethod.addStatement("$T json = new $T()", JSON_OBJECT, JSON_OBJECT);
        for (CodeBlock statement : buildSaveStatements(configElement, "data", "json")) {
            saveMethod.addCode(statement);
        }
        // With fileName "foo" this resolves to foo.json inside the Fabric config directory.
        saveMethod.addStatement("$T configPath = $T.getInstance().getConfigDir().resolve(fileName() + $S)",
                PATH, FABRIC_LOADER, ".json");
        // Creating the parent directory first lets the first save succeed on a fresh install;
        // createDirectories does nothing if it already exists.
        saveMethod.addStatement("$T.createDirectories(configPath.getParent())", FILES);
        saveMethod.addStatement("$T.writeString(configPath, GSON.toJson(json))", FILES);
        // save catches only IOException; it prints the message and leaves the in-memory values as
        // they are.
        saveMethod.nextControlFlow("catch ($T e)", IOException.class);
        saveMethod.addStatement("System.err.println($S + fileName() + $S + e.getMessage())",
                "Failed to save config ", ": ");
        saveMethod.endControlFlow();

        MethodSpec.Builder loadMethod = MethodSpec.methodBuilder("load")
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .returns(void.class);
        // List copying runs before the existence check, so lists are made mutable even when the
        // file is missing and only defaults get saved.
        for (CodeBlock statement : buildNormalizeListStatements(configElement, "data")) {
            loadMethod.addCode(statement);
        }
        loadMethod.addStatement("$T configPath = $T.getInstance().getConfigDir().resolve(fileName() + $S)",
                PATH, FABRIC_LOADER, ".json");
        // With no file there is nothing to read: the current values are written out as the new
        // file, and load stops.
        loadMethod.beginControlFlow("if (!$T.exists(configPath))", FILES);
        loadMethod.addStatement("save()");
        loadMethod.addStatement("return");
        loadMethod.endControlFlow();
        loadMethod.beginControlFlow("try");
        loadMethod.addStatement("String content = $T.readString(configPath)", FILES);
        loadMethod.addStatement("$T json = GSON.fromJson(content, $T.class)", JSON_OBJECT, JSON_OBJECT);
        for (CodeBlock statement : buildLoadStatements(configElement, "data", "json")) {
            loadMethod.addCode(statement);
        }
        // After reading, values are clamped and the file is rewritten, which adds keys the file
        // lacked and replaces out-of-range numbers with their clamped values.
        loadMethod.addStatement("clampValues()");
        loadMethod.addStatement("save()");
        // I/O failures, and a file that is empty, not JSON, or holds a wrong value type or an
        // unknown enum name, are reported here; the file is left as it is.
        loadMethod.nextControlFlow("catch ($T | $T e)", IOException.class, RuntimeException.class);
        loadMethod.addStatement("System.err.println($S + fileName() + $S + e.getMessage())",
                "Failed to load config ", ": ");
        loadMethod.endControlFlow();

        // The constructor loads before anything else, so registration, when it happens, sees
        // values already read from disk.
        MethodSpec.Builder constructor = MethodSpec.constructorBuilder().addModifiers(Modifier.PUBLIC);
        constructor.addStatement("this.load()");
        // Only classes that also carry ConfigScreen are registered.
        if (screenAnnotation != null) {
            constructor.addStatement("$T.register(this)", CONFIG_REGISTRY);
        }

        // Accessors go directly through the data field, so they see the same instance that load
        // and save use.
        List<MethodSpec> accessorMethods = buildAccessorMethods(configElement, "data");

        // GSON is shared by all wrapper instances; data is final but its fields are changed in
        // place by load, the setters and clampValues.
        TypeSpec wrapperType = TypeSpec.classBuilder(wrapperClassName)
                .addModifiers(Modifier.PUBLIC)
                .addSuperinterface(GENERATED_CONFIG)
                .addField(FieldSpec.builder(GSON_TYPE, "GSON", Modifier.PRIVATE, Modifier.STATIC, Modifier.FINAL)
                        .initializer("new $T().setPrettyPrinting().create()", GSON_BUILDER)
                        .build())
                .addField(FieldSpec.builder(sourceClassName, "data", Modifier.PRIVATE, Modifier.FINAL)
                        .initializer("new $T()", sourceClassName)
                        .build())
                .addMethod(constructor.build())
                .addMethod(modIdMethod)
                .addMethod(registryModIdMethod)
                .addMethod(fileNameMethod)
                .addMethod(titleKeyMethod)
                .addMethod(titleFallbackMethod)
                .addMethod(accentColorMethod)
                .addMethod(schemaMethod.build())
                .addMethod(clampMethod.build())
                .addMethod(saveMethod.build())
                .addMethod(loadMethod.build())
                .addMethods(accessorMethods)
                .build();

        JavaFile.builder(wrapperClassName.packageName(), wrapperType)
                .build()
                .writeTo(processingEnv.getFiler());
    }

    /**
     * A leading '#' is optional: "#FF8000" and "FF8000" both give 0xFF8000. Text that is not a hex
     * number fitting an int throws NumberFormatException.
     */
    private int parseHexColor(String hex) {
        String cleaned = hex.startsWith("#") ? hex.substring(1) : hex;
        return Integer.parseInt(cleaned, 16);
    }

    /**
     * Each field gets a getter named after it, and every field except a group also gets a
     * same-named setter overload taking the new value as "v".
     */
    private List<MethodSpec> buildAccessorMethods(TypeElement type, String dataPath) {
        List<MethodSpec> methods = new ArrayList<>();

        for (VariableElement field : configFields(type)) {
            String fieldName = field.getSimpleName().toString();
            TypeName fieldType = TypeName.get(field.asType());

            // Groups only get a getter
            if (field.getAnnotation(Group.class) != null) {
                methods.add(MethodSpec.methodBuilder(fieldName)
                        .addModifiers(Modifier.PUBLIC)
                        .returns(fieldType)
                        .addStatement("return $L.$L", dataPath, fieldName)
                        .build());
                continue;
            }

            methods.add(MethodSpec.methodBuilder(fieldName)
                    .addModifiers(Modifier.PUBLIC)
                    .returns(fieldType)
                    .addStatement("return $L.$L", dataPath, fieldName)
                    .build());

            // The setter writes the value as given with no range check; bounds are applied only
            // the next time clampValues runs, via save or load.
            methods.add(MethodSpec.methodBuilder(fieldName)
                    .addModifiers(Modifier.PUBLIC)
                    .returns(void.class)
                    .addParameter(fieldType, "v")
                    .addStatement("$L.$L = v", dataPath, fieldName)
                    .build());
        }

        return methods;
    }

    /**
     * Upper-cases the first character and puts a space before every later upper-case one, so
     * "maxItemCount" becomes "Max Item Count" and "useHTTP" becomes "Use H T T P"; an empty string
     * stays empty.
     */
    private String formatName(String fieldName) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < fieldName.length(); i++) {
            char c = fieldName.charAt(i);
            if (i == 0) {
                result.append(Character.toUpperCase(c));
            } else if (Character.isUpperCase(c)) {
                result.append(' ').append(c);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Returns the configurable fields in the order getEnclosedElements gives them; schema nodes,
     * JSON keys and accessors all follow that order.
     */
    private List<VariableElement> configFields(TypeElement type) {
        List<VariableElement> fields = new ArrayList<>();
        for (Element element : type.getEnclosedElements()) {
            if (element.getKind() != ElementKind.FIELD) continue;
            VariableElement field = (VariableElement) element;
            Set<Modifier> modifiers = field.getModifiers();
            // Static, final and transient fields are never shown, saved, loaded, clamped or given
            // accessors.
            if (modifiers.contains(Modifier.STATIC)
                    || modifiers.contains(Modifier.FINAL)
                    || modifiers.contains(Modifier.TRANSIENT)) {
                continue;
            }
            fields.add(field);
        }
        return fields;
    }

    /**
     * Produces one constructor expression per shown field, plus a section header where marked;
     * groups recurse with both access paths extended and with pathPrefix growing by "name.", so
     * nested option paths read "group.field".
     */
    private List<CodeBlock> buildSchemaNodes(
            TypeElement type, String instancePath, String defaultsPath, String pathPrefix, String modId) {
        List<CodeBlock> nodes = new ArrayList<>();

        for (VariableElement field : configFields(type)) {
            String fieldName = field.getSimpleName().toString();

            // The section header is added before the exclusion check, so a field that is both a
            // Section and ScreenExcluded still produces its header.
            Section section = field.getAnnotation(Section.class);
            if (section != null) {
                nodes.add(CodeBlock.of("new $T($S)",
                        SCHEMA_SECTION,
                        section.name()));
            }

            // ScreenExcluded is checked only here; such fields are still saved, loaded and
            // clamped.
            if (field.getAnnotation(ScreenExcluded.class) != null) continue;

            if (field.getAnnotation(Group.class) != null) {
                // A group field must have a class type; that class's own fields become the
                // children.
                TypeElement groupType = (TypeElement) processingEnv.getTypeUtils().asElement(field.asType());
                String groupPath = pathPrefix + fieldName;

                List<CodeBlock> children = buildSchemaNodes(
                        groupType,
                        instancePath + "." + fieldName,
                        defaultsPath + "." + fieldName,
                        groupPath + ".",
                        modId);

                // Children are inlined as List.<SchemaNode>of(a, b, ...); a group with no shown
                // fields gives List.<SchemaNode>of().
                CodeBlock.Builder childList = CodeBlock.builder()
                        .add("$T.<$T>of(", List.class, SCHEMA_NODE);
                for (int i = 0; i < children.size(); i++) {
                    if (i > 0) childList.add(", ");
                    childList.add(children.get(i));
                }
                childList.add(")");

                // For modId "foo" and group "visuals" the key is "text.config.foo.visuals", with
                // the tooltip key "text.config.foo.visuals.tooltip".
                String translationKey = "text.config." + modId + "." + groupPath;
                nodes.add(CodeBlock.of("new $T($S, $S, $S, $S, $L, $L)",
                        SCHEMA_GROUP,
                        groupPath,
                        translationKey,
                        formatName(fieldName),
                        translationKey + ".tooltip",
                        field.getAnnotation(Group.class).expanded(),
                        childList.build()));
                continue;
            }

            TypeMirror fieldType = field.asType();
            if (isListType(fieldType)) {
                nodes.add(buildListSchemaNode(field, instancePath, defaultsPath, pathPrefix, modId));
            } else {
                nodes.add(buildOptionSchemaNode(field, instancePath, defaultsPath, pathPrefix, modId));
            }
        }

        return nodes;
    }

    /**
     * No Restart gives NONE; Restart with gameRestart true gives GAME, otherwise WORLD.
     */
    private CodeBlock restartTypeFor(VariableElement field) {
        Restart restart = field.getAnnotation(Restart.class);
        if (restart == null) {
            return CodeBlock.of("$T.NONE", RESTART_TYPE);
        }
        return CodeBlock.of("$T.$L", RESTART_TYPE, restart.gameRestart() ? "GAME" : "WORLD");
    }

    private CodeBlock buildOptionSchemaNode(
            VariableElement field, String instancePath, String defaultsPath, String pathPrefix, String modId) {
        String fieldName = field.getSimpleName().toString();
        String path = pathPrefix + fieldName;
        String translationKey = "text.config." + modId + "." + path;
        String tooltipKey = translationKey + ".tooltip";
        TypeMirror type = field.asType();
        // Primitives are boxed for the setter cast, so an int field gets "v -> data.x =
        // (java.lang.Integer) v", which then unboxes on assignment.
        TypeName castType = TypeName.get(type).box();

        CodeBlock getter = CodeBlock.of("() -> $L.$L", instancePath, fieldName);
        CodeBlock setter = CodeBlock.of("v -> $L.$L = ($T) v", instancePath, fieldName, castType);
        CodeBlock defaultGetter = CodeBlock.of("() -> $L.$L", defaultsPath, fieldName);

        Ranged ranged = field.getAnnotation(Ranged.class);
        // Bounds are passed only for primitive int, long, float and double; a boxed Integer field
        // with Ranged gets null min and max.
        boolean numeric = isNumeric(type.getKind());
        CodeBlock min = (ranged != null && numeric) ? CodeBlock.of("$L", ranged.min()) : CodeBlock.of("null");
        CodeBlock max = (ranged != null && numeric) ? CodeBlock.of("$L", ranged.max()) : CodeBlock.of("null");
        CodeBlock restartType = restartTypeFor(field);

        // Argument order: path, translation key, display name, tooltip key, getter, setter,
        // default getter, min, max, restart type.
        return CodeBlock.of("new $T($S, $S, $S, $S, $L, $L, $L, $L, $L, $L)",
                SCHEMA_OPTION,
                path,
                translationKey,
                formatName(fieldName),
                tooltipKey,
                getter, setter, defaultGetter, min, max, restartType);
    }

    private CodeBlock buildListSchemaNode(
            VariableElement field, String instancePath, String defaultsPath, String pathPrefix, String modId) {
        String fieldName = field.getSimpleName().toString();
        String path = pathPrefix + fieldName;
        String translationKey = "text.config." + modId + "." + path;
        String tooltipKey = translationKey + ".tooltip";

        // The first type argument is the element type, e.g. String for List<String>.
        DeclaredType declaredType = (DeclaredType) field.asType();
        TypeMirror elementType = declaredType.getTypeArguments().getFirst();

        ParameterizedTypeName listOfObject = ParameterizedTypeName.get(
                ClassName.get(List.class), TypeName.OBJECT);

        // A List<String> cannot be cast straight to List<Object>, so it goes through raw List
        // first; this is the unchecked cast that schema suppresses.
        CodeBlock getter = CodeBlock.of("() -> ($T) ($T) $L.$L",
                listOfObject, ClassName.get(List.class), instancePath, fieldName);
        CodeBlock defaultGetter = CodeBlock.of("() -> ($T) ($T) $L.$L",
                listOfObject, ClassName.get(List.class), defaultsPath, fieldName);

        // The supplier gives the value for a newly added list entry.
        CodeBlock newItem = newItemSupplier(elementType);

        Ranged ranged = field.getAnnotation(Ranged.class);
        // Unlike options, list bounds apply to boxed element types, since list elements cannot be
        // primitive.
        boolean numericElement = isNumericElement(elementType);
        CodeBlock min = (ranged != null && numericElement) ? CodeBlock.of("$L", ranged.min()) : CodeBlock.of("null");
        CodeBlock max = (ranged != null && numericElement) ? CodeBlock.of("$L", ranged.max()) : CodeBlock.of("null");
        CodeBlock restartType = restartTypeFor(field);

        // List nodes take no setter and use a different order: getter, new-item supplier, min,
        // max, default getter, restart type.
        return CodeBlock.of("new $T($S, $S, $S, $S, $L, $L, $L, $L, $L, $L)",
                SCHEMA_LIST,
                path,
                translationKey,
                formatName(fieldName),
                tooltipKey,
                getter, newItem, min, max, defaultGetter, restartType);
    }

    /**
     * Maps the element type to a starter value: "" for String, 0, 0.0 and 0.0f for Integer, Double
     * and Float, false, black ConfigColor, BigInteger.ZERO. Any other type, Long included, and any
     * non-declared type gets a supplier returning null.
     */
    private CodeBlock newItemSupplier(TypeMirror elementType) {
        if (elementType.getKind() == TypeKind.DECLARED) {
            TypeElement elementTypeElement = (TypeElement) ((DeclaredType) elementType).asElement();
            String qualifiedName = elementTypeElement.getQualifiedName().toString();
            switch (qualifiedName) {
                case "java.lang.String": return CodeBlock.of("() -> $S", "");
                case "java.lang.Integer": return CodeBlock.of("() -> $L", 0);
                case "java.lang.Double": return CodeBlock.of("() -> $L", 0.0);
                case "java.lang.Float": return CodeBlock.of("() -> $Lf", 0.0);
                case "java.lang.Boolean": return CodeBlock.of("() -> $L", false);
                case "net.valnoren.thighfigured.config.ConfigColor":
                    return CodeBlock.of("() -> new $T(0, 0, 0)", CONFIG_COLOR);
                case "java.math.BigInteger":
                    return CodeBlock.of("() -> $T.ZERO", BIG_INTEGER);
                default:
                    if (elementTypeElement.getKind() == ElementKind.ENUM) {
                        // An enum starts with its first constant.
                        return CodeBlock.of("() -> $T.values()[0]", TypeName.get(elementType));
                    }
            }
        }
        return CodeBlock.of("() -> null");
    }

    /**
     * Emits data.x = new ArrayList<>(data.x) for every list field, nested groups included, so list
     * fields initialized with immutable lists can still be replaced and edited.
     */
    private List<CodeBlock> buildNormalizeListStatements(TypeElement type, String instancePath) {
        List<CodeBlock> statements = new ArrayList<>();

        for (VariableElement field : configFields(type)) {
            String fieldName = field.getSimpleName().toString();

            if (field.getAnnotation(Group.class) != null) {
                TypeElement groupType = (TypeElement) processingEnv.getTypeUtils().asElement(field.asType());
                statements.addAll(buildNormalizeListStatements(groupType, instancePath + "." + fieldName));
                continue;
            }

            if (!isListType(field.asType())) continue;

            // Copy into a mutable list so loading and editing can modify it
            statements.add(CodeBlock.builder()
                    .addStatement("$L.$L = new $T<>($L.$L)", instancePath, fieldName, ArrayList.class, instancePath, fieldName)
                    .build());
        }

        return statements;
    }

    /**
     * Mirrors the field tree as nested JsonObjects keyed by field name; groups become objects
     * under their field name.
     */
    private List<CodeBlock> buildSaveStatements(TypeElement type, String instancePath, String jsonVar) {
        List<CodeBlock> statements = new ArrayList<>();

        for (VariableElement field : configFields(type)) {
            String fieldName = field.getSimpleName().toString();

            if (field.getAnnotation(Group.class) != null) {
                TypeElement groupType = (TypeElement) processingEnv.getTypeUtils().asElement(field.asType());
                // Variable names chain the path, e.g. "json_visuals" and then
                // "json_visuals_colors", so nested groups never reuse a local name.
                String nestedJsonVar = jsonVar + "_" + fieldName;

                statements.add(CodeBlock.builder()
                        .addStatement("$T $L = new $T()", JSON_OBJECT, nestedJsonVar, JSON_OBJECT)
                        .build());
                statements.addAll(buildSaveStatements(groupType, instancePath + "." + fieldName, nestedJsonVar));
                // The nested object is attached to its parent after its own fields have been
                // added.
                statements.add(CodeBlock.builder()
                        .addStatement("$L.add($S, $L)", jsonVar, fieldName, nestedJsonVar)
                        .build());
                continue;
            }

            TypeMirror fieldType = field.asType();
            if (isListType(fieldType)) {
                statements.add(buildListSaveStatement(field, instancePath, jsonVar));
            } else {
                statements.add(buildOptionSaveStatement(field, instancePath, jsonVar));
            }
        }

        return statements;
    }

    /**
     * ConfigColor is written as its hex string and an enum as its constant name, matching what
     * buildOptionLoadStatement reads back.
     */
    private CodeBlock buildOptionSaveStatement(VariableElement field, String instancePath, String jsonVar) {
        String fieldName = field.getSimpleName().toString();
        TypeMirror type = field.asType();

        if (isConfigColor(type)) {
            return CodeBlock.builder()
                    .addStatement("$L.addProperty($S, $L.$L.toHexString())", jsonVar, fieldName, instancePath, fieldName)
                    .build();
        }

        if (isEnum(type)) {
            return CodeBlock.builder()
                    .addStatement("$L.addProperty($S, $L.$L.name())", jsonVar, fieldName, instancePath, fieldName)
                    .build();
        }

        // Everything else relies on JsonObject.addProperty's Number, Boolean, String and Character
        // overloads; BigInteger goes through the Number one, and primitives box to match.
        return CodeBlock.builder()
                .addStatement("$L.addProperty($S, $L.$L)", jsonVar, fieldName, instancePath, fieldName)
                .build();
    }

    /**
     * Writes each element into a JsonArray with the same colour and enum conversions as single
     * options, then adds the array under the field name.
     */
    private CodeBlock buildListSaveStatement(VariableElement field, String instancePath, String jsonVar) {
        String fieldName = field.getSimpleName().toString();
        DeclaredType declaredType = (DeclaredType) field.asType();
        TypeMirror elementType = declaredType.getTypeArguments().getFirst();

        // For a field "tags" at top level these are "json_tagsArray" and "tagsItem".
        String arrayVar = jsonVar + "_" + fieldName + "Array";
        String itemVar = fieldName + "Item";

        CodeBlock.Builder block = CodeBlock.builder();
        block.addStatement("$T $L = new $T()", JSON_ARRAY, arrayVar, JSON_ARRAY);
        block.beginControlFlow("for ($T $L : $L.$L)", TypeName.get(elementType), itemVar, instancePath, fieldName);

        if (isConfigColor(elementType)) {
            block.addStatement("$L.add($L.toHexString())", arrayVar, itemVar);
        } else if (isEnum(elementType)) {
            block.addStatement("$L.add($L.name())", arrayVar, itemVar);
        } else {
            block.addStatement("$L.add($L)", arrayVar, itemVar);
        }

        block.endControlFlow();
        block.addStatement("$L.add($S, $L)", jsonVar, fieldName, arrayVar);
        return block.build();
    }

    /**
     * Reads back what buildSaveStatements wrote; each field is touched only when its key is
     * present, so keys missing from the file keep the current value.
     */
    private List<CodeBlock> buildLoadStatements(TypeElement type, String instancePath, String jsonVar) {
        List<CodeBlock> statements = new ArrayList<>();

        for (VariableElement field : configFields(type)) {
            String fieldName = field.getSimpleName().toString();

            if (field.getAnnotation(Group.class) != null) {
                TypeElement groupType = (TypeElement) processingEnv.getTypeUtils().asElement(field.asType());
                String nestedJsonVar = jsonVar + "_" + fieldName;

                CodeBlock.Builder block = CodeBlock.builder();
                // A group is read only when its key holds a JSON object; otherwise every field in
                // that group keeps its current value.
                block.beginControlFlow("if ($L.has($S) && $L.get($S).isJsonObject())",
                        jsonVar, fieldName, jsonVar, fieldName);
                block.addStatement("$T $L = $L.getAsJsonObject($S)", JSON_OBJECT, nestedJsonVar, jsonVar, fieldName);
                for (CodeBlock inner : buildLoadStatements(groupType, instancePath + "." + fieldName, nestedJsonVar)) {
                    block.add(inner);
                }
                block.endControlFlow();
                statements.add(block.build());
                continue;
            }

            TypeMirror fieldType = field.asType();
            if (isListType(fieldType)) {
                statements.add(buildListLoadStatement(field, instancePath, jsonVar));
            } else {
                statements.add(buildOptionLoadStatement(field, instancePath, jsonVar));
            }
        }

        return statements;
    }

    /**
     * Builds the read for one non-list field inside an if on the key, so an absent key leaves the
     * field unchanged.
     */
    private CodeBlock buildOptionLoadStatement(VariableElement field, String instancePath, String jsonVar) {
        String fieldName = field.getSimpleName().toString();
        TypeMirror type = field.asType();
        TypeKind kind = type.getKind();
        Ranged ranged = field.getAnnotation(Ranged.class);

        CodeBlock.Builder block = CodeBlock.builder();
        block.beginControlFlow("if ($L.has($S))", jsonVar, fieldName);

        // Ranged primitives are read as double and bounded before conversion: with min 0 and max
        // 10, a stored 12.6 becomes 10, and for an int a stored 3.6 rounds to 4.
        if (ranged != null && isNumeric(kind)) {
            String rawVar = fieldName + "Raw";
            block.addStatement("double $L = $L.get($S).getAsDouble()", rawVar, jsonVar, fieldName);
            // The min and max values are emitted as literals straight from the annotation.
            block.beginControlFlow("if ($L < $L)", rawVar, ranged.min());
            block.addStatement("$L = $L", rawVar, ranged.min());
            block.nextControlFlow("else if ($L > $L)", rawVar, ranged.max());
            block.addStatement("$L = $L", rawVar, ranged.max());
            block.endControlFlow();
            switch (kind) {
                // INT needs the int cast because Math.round(double) returns long; LONG uses that
                // long directly.
                case INT:   block.addStatement("$L.$L = (int) Math.round($L)", instancePath, fieldName, rawVar); break;
                case LONG:  block.addStatement("$L.$L = Math.round($L)", instancePath, fieldName, rawVar); break;
                case FLOAT: block.addStatement("$L.$L = (float) $L", instancePath, fieldName, rawVar); break;
                default:    block.addStatement("$L.$L = $L", instancePath, fieldName, rawVar);
            }
        } else if (isConfigColor(type)) {
            // ConfigColor is rebuilt from its hex string; BigInteger and enums use their own
            // readers, and an unknown enum name throws from valueOf.
            block.addStatement("$L.$L = new $T($L.get($S).getAsString())",
                    instancePath, fieldName, CONFIG_COLOR, jsonVar, fieldName);
        } else if (isBigInteger(type)) {
            block.addStatement("$L.$L = $L.get($S).getAsBigInteger()",
                    instancePath, fieldName, jsonVar, fieldName);
        } else if (isEnum(type)) {
            block.addStatement("$L.$L = $T.valueOf($L.get($S).getAsString())",
                    instancePath, fieldName, TypeName.get(type), jsonVar, fieldName);
        } else {
            // Boxed fields are read with the getter of their primitive, e.g. Integer with getAsInt().
            TypeKind valueKind = TypeName.get(type).isBoxedPrimitive()
                    ? processingEnv.getTypeUtils().unboxedType(type).getKind() : kind;
            block.addStatement("$L.$L = $L.get($S).$L",
                    instancePath, fieldName, jsonVar, fieldName, gsonGetterFor(valueKind));
        }

        block.endControlFlow();
        return block.build();
    }

    /**
     * Reads the array into a fresh ArrayList and assigns it only after all elements succeed, so a
     * failing element leaves the old list in place; list elements are not range-checked here.
     */
    private CodeBlock buildListLoadStatement(VariableElement field, String instancePath, String jsonVar) {
        String fieldName = field.getSimpleName().toString();
        DeclaredType declaredType = (DeclaredType) field.asType();
        TypeMirror elementType = declaredType.getTypeArguments().getFirst();
        TypeName elementTypeName = TypeName.get(elementType);

        // For a field "tags" these are "tagsLoaded" and "tagsElement".
        String loadedVar = fieldName + "Loaded";
        String elementVar = fieldName + "Element";

        CodeBlock.Builder block = CodeBlock.builder();
        block.beginControlFlow("if ($L.has($S))", jsonVar, fieldName);
        block.addStatement("$T<$T> $L = new $T<>()", List.class, elementTypeName, loadedVar, ArrayList.class);
        block.beginControlFlow("for ($T $L : $L.getAsJsonArray($S))",
                JSON_ELEMENT, elementVar, jsonVar, fieldName);

        if (isConfigColor(elementType)) {
            block.addStatement("$L.add(new $T($L.getAsString()))", loadedVar, CONFIG_COLOR, elementVar);
        } else if (isBigInteger(elementType)) {
            block.addStatement("$L.add($L.getAsBigInteger())", loadedVar, elementVar);
        } else if (isEnum(elementType)) {
            block.addStatement("$L.add($T.valueOf($L.getAsString()))", loadedVar, elementTypeName, elementVar);
        } else {
            // Boxed elements are read with the getter of their primitive, e.g. Integer with getAsInt().
            TypeKind elementKind = elementTypeName.isBoxedPrimitive()
                    ? processingEnv.getTypeUtils().unboxedType(elementType).getKind() : elementType.getKind();
            block.addStatement("$L.add($L.$L)", loadedVar, elementVar, gsonGetterFor(elementKind));
        }

        block.endControlFlow();
        block.addStatement("$L.$L = $L", instancePath, fieldName, loadedVar);
        block.endControlFlow();
        return block.build();
    }

    /**
     * Emits range checks for ranged primitive fields; the statements sit flat in one method body,
     * so each local needs a name unique across the whole tree.
     */
    private List<CodeBlock> buildClampStatements(TypeElement type, String instancePath, String pathPrefix) {
        List<CodeBlock> statements = new ArrayList<>();

        for (VariableElement field : configFields(type)) {
            String fieldName = field.getSimpleName().toString();

            if (field.getAnnotation(Group.class) != null) {
                TypeElement groupType = (TypeElement) processingEnv.getTypeUtils().asElement(field.asType());
                // Groups extend the prefix with "_" instead of ".", since the prefix becomes part
                // of a Java local name.
                statements.addAll(buildClampStatements(
                        groupType,
                        instancePath + "." + fieldName,
                        pathPrefix + fieldName + "_"));
                continue;
            }

            Ranged ranged = field.getAnnotation(Ranged.class);
            TypeMirror fieldType = field.asType();
            if (ranged == null || !isNumeric(fieldType.getKind())) continue;

            CodeBlock.Builder block = CodeBlock.builder();
            // A field "scale" in group "visuals" uses the local "visuals_scaleClamp".
            String rawVar = pathPrefix + fieldName + "Clamp";
            block.addStatement("double $L = $L.$L", rawVar, instancePath, fieldName);
            block.beginControlFlow("if ($L < $L)", rawVar, ranged.min());
            block.addStatement("$L = $L", rawVar, ranged.min());
            block.nextControlFlow("else if ($L > $L)", rawVar, ranged.max());
            block.addStatement("$L = $L", rawVar, ranged.max());
            block.endControlFlow();
            // Values already in range come back unchanged after the round trip through double,
            // e.g. int 7 stays 7.
            switch (fieldType.getKind()) {
                case INT:   block.addStatement("$L.$L = (int) Math.round($L)", instancePath, fieldName, rawVar); break;
                case LONG:  block.addStatement("$L.$L = Math.round($L)", instancePath, fieldName, rawVar); break;
                case FLOAT: block.addStatement("$L.$L = (float) $L", instancePath, fieldName, rawVar); break;
                default:    block.addStatement("$L.$L = $L", instancePath, fieldName, rawVar);
            }
            statements.add(block.build());
        }

        return statements;
    }

    /**
     * Only exactly java.util.List counts; an ArrayList or Set field is treated as a single option.
     */
    private boolean isListType(TypeMirror type) {
        if (type.getKind() != TypeKind.DECLARED) return false;
        TypeElement element = (TypeElement) ((DeclaredType) type).asElement();
        return element.getQualifiedName().toString().equals("java.util.List");
    }

    private boolean isConfigColor(TypeMirror type) {
        return type.getKind() == TypeKind.DECLARED
                && ((TypeElement) ((DeclaredType) type).asElement()).getQualifiedName().toString()
                .equals("net.valnoren.thighfigured.config.ConfigColor");
    }

    private boolean isBigInteger(TypeMirror type) {
        return type.getKind() == TypeKind.DECLARED
                && ((TypeElement) ((DeclaredType) type).asElement()).getQualifiedName().toString()
                .equals("java.math.BigInteger");
    }

    private boolean isEnum(TypeMirror type) {
        return type.getKind() == TypeKind.DECLARED
                && ((TypeElement) ((DeclaredType) type).asElement()).getKind() == ElementKind.ENUM;
    }

    private boolean isNumeric(TypeKind kind) {
        return kind == TypeKind.INT || kind == TypeKind.LONG
                || kind == TypeKind.FLOAT || kind == TypeKind.DOUBLE;
    }

    /**
     * Only Integer, Long, Float and Double elements accept bounds.
     */
    private boolean isNumericElement(TypeMirror elementType) {
        if (elementType.getKind() != TypeKind.DECLARED) return false;
        String qualifiedName = ((TypeElement) ((DeclaredType) elementType).asElement()).getQualifiedName().toString();
        return qualifiedName.equals("java.lang.Integer") || qualifiedName.equals("java.lang.Long")
                || qualifiedName.equals("java.lang.Float") || qualifiedName.equals("java.lang.Double");
    }

    /**
     * INT, LONG, FLOAT, DOUBLE and BOOLEAN map to their Gson getters; any other kind, including
     * the DECLARED kind of a String field, maps to getAsString().
     */
    private String gsonGetterFor(TypeKind kind) {
        return switch (kind) {
            case INT -> "getAsInt()";
            case LONG -> "getAsLong()";
            case FLOAT -> "getAsFloat()";
            case DOUBLE -> "getAsDouble()";
            case BOOLEAN -> "getAsBoolean()";
            default -> "getAsString()";
        };
    }
}
